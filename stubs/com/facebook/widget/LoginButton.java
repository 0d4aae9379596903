// Stand-in for the Facebook SDK 3 LoginButton: a Button that, clicked, opens the session with its permissions and answers its status callback.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
	private List<String> mPermissions = new ArrayList<String>();
	private Session.StatusCallback mCallback;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getText().length() == 0)
			setText("Login Facebook");
		setOnClickListener(new LoginClickListener());
	}

	/** No sign-in service to name the application to. */
	public void setApplicationId(String applicationId) {
	}

	/** No sign-in service: every behaviour opens the session at once. */
	public void setLoginBehavior(SessionLoginBehavior loginBehavior) {
	}

	public void setPublishPermissions(List<String> permissions) {
		mPermissions = permissions;
	}

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		mCallback = callback;
	}

	public class LoginClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Always opens, even when a session is open, unlike the SDK's button, which then
			// offers to log out.
			Session.openActiveSession(getContext(), mPermissions, mCallback);
		}
	}
}
