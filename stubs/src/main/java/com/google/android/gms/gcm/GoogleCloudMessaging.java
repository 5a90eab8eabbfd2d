// Stand-in for Google Cloud Messaging (a push service, not rebuilt here): register hands back a fresh
// registration id and nothing is ever delivered.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		// Ignores the sender ids and never fails, unlike the real network call.
		return "reg-" + UUID.randomUUID();
	}
}
