/*
 * Fetches the push registration id on a background thread as soon as it is built. It reuses the id
 * stored in the private gcm preferences and registers only when none is stored. The result reaches
 * the activity on the UI thread through IGCService.
 */
package pt.vodafone.dador;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import pt.vodafone.dador.activities.BaseActivity;

/**
 * Registers the device for push messages in the background, keeps the id and hands it to the
 * activity.
 */
public class GCloudMService {

	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	static final String PROPERTY_REG_ID = "registration_id";
	GoogleCloudMessaging mGcm;
	IGCService mService;
	SharedPreferences mPrefs;

	public interface IGCService {
		void registeredGCMkey(String regId, boolean justregistered);
	}

	public GCloudMService(BaseActivity activity) {
		mService = activity;
		mGcm = GoogleCloudMessaging.getInstance(activity);
		mPrefs = activity.getSharedPreferences("gcm", Context.MODE_PRIVATE);
		new AsyncTask<Void, Void, String>() {
			boolean registered;

			@Override
			protected String doInBackground(Void... params) {
				String regId = mPrefs.getString(PROPERTY_REG_ID, "");
				// Nothing here clears a stored id, so register runs again only after an empty
				// result.
				if (regId.isEmpty())
					try {
						regId = mGcm.register(SENDER_ID);
						mPrefs.edit().putString(PROPERTY_REG_ID, regId).commit();
						registered = true;
					} catch (IOException e) {
						// On failure regId stays empty and registered stays false, so the activity
						// receives an empty id.
						Log.e("GCM", "register", e);
					}
				return regId;
			}

			@Override
			protected void onPostExecute(String regId) {
				mService.registeredGCMkey(regId, registered);
			}
		}.execute();
	}

	public GoogleCloudMessaging getGcm() {
		return mGcm;
	}
}
