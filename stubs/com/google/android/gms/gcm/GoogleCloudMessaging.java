// Stand-in for Google Play services' GoogleCloudMessaging: register gives an id, send is accepted.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

	public static GoogleCloudMessaging getInstance(Context context) {
		return INSTANCE;
	}

	public String register(String... senderIds) throws IOException {
		// No network call: the first sender id plus a random UUID.
		return senderIds[0] + ":" + UUID.randomUUID();
	}

	/** Accepted; nothing goes out. */
	public void send(String to, String msgId, Bundle data) throws IOException {
	}
}
