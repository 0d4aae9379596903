/*
 * Shares the current message by email: it builds a plain-text ACTION_SEND intent from the shared
 * map and string resources, then lets the user pick an app.
 */
package pt.vodafone.dador;

import android.content.Intent;

import pt.vodafone.dador.activities.BaseActivity;

public class ShareEmail extends Sharable{

	
	public ShareEmail(BaseActivity activity){
		super(activity,"mail_open");
	}
	
	public void startSharing(){
	Intent emailIntent = new Intent(Intent.ACTION_SEND);
	String title = this.mActivity.getResources().getString(
			R.string.sharemail_subject)
			+ "- "
			+ mMessagesShare.get("caption");

	emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);

	String body = mMessagesShare.get("description")
			+ " - "
			+ this.mActivity.getResources().getString(
					R.string.sharemail_mailbody);
	// The "[lnk]" placeholder in the body resource is replaced by the link, which already ends
	// with the share token.
	body = body.replace("[lnk]", mMessagesShare.get("link"));
	emailIntent.putExtra(Intent.EXTRA_TEXT, body);

	emailIntent.setType("text/plain");

	this.mActivity.startActivity(Intent.createChooser(emailIntent, "Enviar mail..."));

	}
	
}
