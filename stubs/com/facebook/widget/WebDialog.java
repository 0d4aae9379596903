// Stand-in for the Facebook SDK 3 WebDialog: a plain dialog showing the feed parameters, answering onComplete with a post id or a cancel.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog extends AlertDialog {

	WebDialog(Context context, Bundle parameters, final OnCompleteListener listener) {
		super(context);
		setTitle("Facebook");
		StringBuilder message = new StringBuilder();
		for (String key : parameters.keySet())
			message.append(key).append(": ").append(parameters.get(key)).append('\n');
		setMessage(message);
		// Publishes nothing and makes up the post id, unlike the SDK's dialog, which posts through
		// a web page.
		setButton(BUTTON_POSITIVE, "Publicar", (dialog, which) -> {
			Bundle values = new Bundle();
			values.putString("post_id", UUID.randomUUID().toString());
			listener.onComplete(values, null);
		});
		setButton(BUTTON_NEGATIVE, "Cancelar", (dialog, which) -> cancel());
		setOnCancelListener(dialog -> listener.onComplete(null, new FacebookOperationCanceledException()));
	}

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final Context mContext;
		private final Bundle mParameters;
		private OnCompleteListener mListener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			mContext = context;
			mParameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mContext, mParameters, mListener);
		}
	}
}
