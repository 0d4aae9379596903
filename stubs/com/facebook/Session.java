// Stand-in for the Facebook SDK 3 Session: no sign-in service, a session opens at once with a generated access token, kept in the app's private storage until closeAndClearTokenInformation.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
	private static Session sActiveSession;
	private final SharedPreferences mTokenCache;
	private final String mAccessToken;
	private final List<String> mPermissions = new ArrayList<String>();
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();

	/** The token cached by an earlier session, else a new one, cached. */
	private Session(Context context) {
		mTokenCache = context.getSharedPreferences("facebook_session", Context.MODE_PRIVATE);
		mAccessToken = mTokenCache.getString("token", UUID.randomUUID().toString());
		mTokenCache.edit().putString("token", mAccessToken).commit();
	}

	/** Null until the app opens a session. */
	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		// allowLoginUI is ignored and the session always opens, unlike the SDK, which without
		// login UI opens only from a cached token and otherwise returns null.
		return openActiveSession(activity, new ArrayList<String>(), callback);
	}

	/** Opens the active session (made once) with these permissions and answers the callback with OPENED. */
	public static Session openActiveSession(Context context, List<String> permissions, StatusCallback callback) {
		if (sActiveSession == null)
			sActiveSession = new Session(context);
		sActiveSession.mPermissions.addAll(permissions);
		if (callback != null)
			callback.call(sActiveSession, SessionState.OPENED, null);
		return sActiveSession;
	}

	/** A session is open while it is the active one. */
	public boolean isOpened() {
		return sActiveSession == this;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public List<String> getPermissions() {
		return mPermissions;
	}

	/** Granted on the main thread's next turn, then the added callbacks hear OPENED_TOKEN_UPDATED. */
	public void requestNewPublishPermissions(final NewPermissionsRequest newPermissionsRequest) {
		// No permission dialog is shown and the request always succeeds, unlike the SDK, which
		// asks the user.
		new Handler(Looper.getMainLooper()).post(() -> {
			mPermissions.addAll(newPermissionsRequest.mPermissions);
			for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks))
				callback.call(this, SessionState.OPENED_TOKEN_UPDATED, null);
		});
	}

	public void addCallback(StatusCallback callback) {
		mCallbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	/** Closes the session and forgets its token: no session is active until the app opens one again. */
	public void closeAndClearTokenInformation() {
		mTokenCache.edit().clear().commit();
		if (sActiveSession == this)
			sActiveSession = null;
	}

	/** No sign-in activity runs, so no result is for the session. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class NewPermissionsRequest {
		final List<String> mPermissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			mPermissions = permissions;
		}
	}
}
