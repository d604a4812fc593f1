/*
 * Stand-in for Google Play services' GoogleCloudMessaging. There is no GCM service here: register
 * gives this install's registration token, made once and kept in the app's preferences.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public final class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		SharedPreferences prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
		String key = "token:" + senderIds[0];
		String token = prefs.getString(key, null);
		if (token == null) {
			// A random UUID kept per first sender id; Play services gets the token from the GCM
			// servers.
			token = "gcm-" + UUID.randomUUID();
			prefs.edit().putString(key, token).commit();
		}
		return token;
	}
}
