// Stand-in for the Facebook SDK 3 Request: a photo upload that is accepted and answered on the main thread with a new id.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Request {
	private final Callback mCallback;
	private Bundle mParameters = new Bundle();

	private Request(Callback callback) {
		mCallback = callback;
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Request request = new Request(callback);
		request.mParameters.putParcelable("picture", image);
		return request;
	}

	public Bundle getParameters() {
		return mParameters;
	}

	public void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	/**
	 * Sends nothing: each callback gets a random id on the main looper, unlike the SDK, which
	 * uploads the request and can fail.
	 */
	public static void executeBatchAsync(Request... requests) {
		for (final Request request : requests)
			new Handler(Looper.getMainLooper()).post(() -> {
				try {
					request.mCallback.onCompleted(new Response(new JSONObject().put("id", UUID.randomUUID().toString())));
				} catch (JSONException e) {
				}
			});
	}

	public interface Callback {
		void onCompleted(Response response);
	}
}
