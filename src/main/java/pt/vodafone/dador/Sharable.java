/*
 * Holds share content common to the email and Facebook sharers: an optional bitmap plus a static
 * map with name, caption, description, link and picture. The constructor looks up a share token
 * for "<opened activity>_<sharingFrom>" in the application's token JSON and appends it to links.
 * Each construction resets the map for all instances.
 */
package pt.vodafone.dador;

import android.graphics.Bitmap;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pt.vodafone.dador.activities.BaseActivity;

public class Sharable {

	protected Bitmap mShareImage;
	/**
	 * Static, so all sharers read and write one map; the latest constructor or setter wins.
	 */
	public static HashMap<String, String> mMessagesShare;
	protected BaseActivity mActivity;
	JSONObject jobjSharable;
	String mShareFrom;
	String param;
	
	public Sharable(BaseActivity activity, String sharingFrom) {
		mActivity = activity;
		mShareFrom = sharingFrom;
		jobjSharable = ((Dador_Application) mActivity.getApplication())
				.getSharetokens();
		// E.g. opened activity "home" with "mail_open" gives the key "home_mail_open".
		String token = activity.getOpenedActivity() + "_" + sharingFrom;

		try {
			
			if (jobjSharable != null) {
				
				// A missing key throws JSONException, which is caught below and leaves param
				// empty.
				this.param = jobjSharable.getString(token);
			} else {
				param = "";
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			param = "";
		}

		mMessagesShare = new HashMap<String, String>();

		mMessagesShare.put("name", "Dador.pt");
		mMessagesShare.put("caption", "Partilha o nosso site");
		mMessagesShare
				.put("description",
						"Conheça e partilhe com todos o estado das reservas nacionais de sangue. Veja como pode ajudar com a app Dador (disponível em iOs e Android)");
		mMessagesShare.put("link", "http://dador.pt/"+this.param);
		mMessagesShare
				.put("picture",
						"dador.pt/sites/all/themes/dador/images/facebook_post/partilha_home.png");

	}

	/**
	 * Null text arguments keep the current entries; picture is always assigned, so a null clears
	 * the image and the Facebook sharer falls back to the feed dialog.
	 */
	public void setShareMessages(String name, String caption,
			String description, String link, Bitmap picture) {

		if (name != null) {
			mMessagesShare.put("name", name);
		}

		if (caption != null) {
			mMessagesShare.put("caption", caption);
		}

		if (description != null) {
			mMessagesShare.put("description", description);
		}

		if (link != null) {
			if (!link.startsWith("http://")) {
				mMessagesShare.put("link", "http://" + link + param);
			} else {
				mMessagesShare.put("link", link+ param);
			}
		}
		mShareImage = picture;

	}

}
