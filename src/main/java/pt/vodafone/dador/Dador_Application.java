/*
 * Application-wide holder for the logged-in user's session data and for a few persisted flags and
 * credentials. setSharedPreferences must run first: it opens the private preferences file, keeps
 * one editor, and loads every flag and the stored login into fields. Each setter then updates its
 * field and writes the same value through that editor, so the field and the stored value stay in
 * step. restoreSharedPreferences resets the fields to defaults and clears the file. The logged
 * user and share tokens JSON are kept only in memory and are read back by lookups that fall back
 * to -1 or an empty string.
 */
package pt.vodafone.dador;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Dador_Application extends Application {

	// SHARED PREFERENCES KEYS
	static final String APP_SHARED_PREFS = Dador_Application.class
			.getSimpleName();
	/**
	 * Keys under which the flags and the login are stored; changing a value means previously saved
	 * values are no longer found.
	 */
	public static final String KEY_PREFS_NOTIFICATION = "nortifications_answered";
	public static final String KEY_PREFS_AGREEMENT = "agreement_answered";
	public static final String KEY_PREFS_OPENRANKING = "open_ranking";
	public static final String KEY_LOGIN_USER = "login_user";
	public static final String KEY_LOGIN_PASSWD = "login_password";
	public static final String KEY_LOGIN_FACEBOOK="login_facebook";

	// Sharedpreferences handles and data
	SharedPreferences _sharedPrefs;
	/**
	 * Single editor reused by every setter; it is null until setSharedPreferences runs.
	 */
	SharedPreferences.Editor _prefsEditor;

	// MEMORY PROPERTIES
	// info on logged user
	JSONObject loggedUser;
	// info on share tokens
	JSONObject sharetokens;

	// SHARED PREFERENCES PROPERTIES
	boolean mLoggedFacebook;
	String mLogin_user;
	String mLogin_passwd;
	boolean mNotificationsAnswered;
	boolean mPrefsAgreement;
	boolean mOpenRanking;

	/**
	 * Resets the in-memory values to the same defaults used when a key is absent, and empties the
	 * stored file.
	 */
	public void restoreSharedPreferences() {

		mNotificationsAnswered = false;
		mPrefsAgreement = false;
		mOpenRanking = false;

		mLogin_user = "";
		mLogin_passwd = "";
		mLoggedFacebook=false;

		_prefsEditor.clear();
		_prefsEditor.commit();
		_prefsEditor.apply();

	}

	public void setSharedPreferences(Context context) {
		// shared preferences
		_sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
				Context.MODE_PRIVATE);

		// get editor
		_prefsEditor = _sharedPrefs.edit();

		mNotificationsAnswered = _sharedPrefs.getBoolean(
				KEY_PREFS_NOTIFICATION, false);
		mPrefsAgreement = _sharedPrefs
				.getBoolean(KEY_PREFS_AGREEMENT, false);
		mOpenRanking = _sharedPrefs.getBoolean(KEY_PREFS_OPENRANKING, false);
		mLogin_user = _sharedPrefs.getString(KEY_LOGIN_USER, "");
		mLogin_passwd = _sharedPrefs.getString(KEY_LOGIN_PASSWD, "");
		mLoggedFacebook=_sharedPrefs.getBoolean(KEY_LOGIN_FACEBOOK, false);

		Log.i("RANKiOPEN", mOpenRanking ? "Open r" : "Not Open r");

	}

	public JSONObject getLoggedUser() {
		return loggedUser;
	}

	public void setLoggedUser(JSONObject loggedUser) {
		this.loggedUser = loggedUser;
	}

	/**
	 * Reads loggedUser.user.uid; for {"user":{"uid":42}} it returns 42, and it returns -1 when no
	 * user is set or either key is missing or not numeric.
	 */
	public int getLoggedUID() {
		int uid = -1;
		if (loggedUser != null) {

			JSONObject juser = null;
			try {
				juser = loggedUser.getJSONObject("user");
				uid = juser.getInt("uid");
			} catch (JSONException e) {
			}

		}
		return uid;
	}

	/*
	 * Relative to notifications messages
	 */
	public boolean isNotificationsAnswered() {
		return mNotificationsAnswered;
	}

	public void setNotificationsAnswered(boolean mNotificationsAnswered) {
		this.mNotificationsAnswered = mNotificationsAnswered;
		_prefsEditor.putBoolean(KEY_PREFS_NOTIFICATION,
				mNotificationsAnswered);
		_prefsEditor.commit();
		_prefsEditor.apply();
	}

	/*
	 * Relative to initial agreement
	 */
	public boolean isPrefsAgreement() {
		return mPrefsAgreement;
	}

	public void setPrefsAgreement(boolean mPrefsAgreement) {
		this.mPrefsAgreement = mPrefsAgreement;
		_prefsEditor.putBoolean(KEY_PREFS_AGREEMENT, mPrefsAgreement);
		_prefsEditor.commit();
		_prefsEditor.apply();
	}

	public JSONObject getSharetokens() {
		return sharetokens;
	}

	/**
	 * Returns the named token from sharetokens, or an empty string when no tokens are set or the
	 * key is missing.
	 */
	public String getShareToken(String token) {
		String parToken = "";
		if (sharetokens == null)
			parToken = "";
		else {
			try {
				parToken = sharetokens.getString(token);
			} catch (JSONException e) {
			}
		}
		return parToken;
	}

	public void setSharetokens(JSONObject sharetokens) {
		this.sharetokens = sharetokens;
	}

	public boolean isOpenRanking() {
		return mOpenRanking;
	}

	public void setOpenRanking(boolean mOpenRanking) {
		this.mOpenRanking = mOpenRanking;
		
		_prefsEditor.putBoolean(KEY_PREFS_OPENRANKING, mOpenRanking);
		_prefsEditor.commit();
		_prefsEditor.apply();
	}
	
	public void setLoginData(String login, String passwd) {

		mLogin_user=login;
		mLogin_passwd=passwd;
		_prefsEditor.putString(KEY_LOGIN_USER, login);
		_prefsEditor.putString(KEY_LOGIN_PASSWD, passwd);
		_prefsEditor.commit();
		_prefsEditor.apply();
		
	}

	/**
	 * Packs the stored user name as the pair's name and the password as its value; both are empty
	 * strings after a reset or when nothing was stored.
	 */
	public NameValuePair getLoginPassword() {
		BasicNameValuePair loginData = new BasicNameValuePair(mLogin_user,
				mLogin_passwd);
		return loginData;
	}

	public boolean isLoggedFacebook() {
		return mLoggedFacebook;
	}

	public void setLoggedFacebook(boolean mLoggedFacebook) {
		this.mLoggedFacebook = mLoggedFacebook;
		_prefsEditor.putBoolean(KEY_LOGIN_FACEBOOK, mLoggedFacebook);
		_prefsEditor.commit();
		_prefsEditor.apply();
	}
	

}
