// Stand-in for GCM's client library and its registration server (neither is available here).
// register() plays the server's part: it makes a new registration ID, keeps it for later starts,
// and answers with GCM's REGISTRATION broadcast to this package carrying it.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	private GCMRegistrar() {
	}

	/** Any device this runs on can take GCM's part. */
	public static void checkDevice(Context context) {
	}

	/** Throws when the package declares no receiver for GCM's REGISTRATION broadcast. */
	public static void checkManifest(Context context) {
		Intent intent = new Intent(REGISTRATION).setPackage(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
			throw new IllegalStateException("No receiver for " + REGISTRATION + " in the manifest");
		}
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString("regId", "");
	}

	public static void register(Context context, String... senderIds) {
		String id = UUID.randomUUID().toString();
		preferences(context).edit().putString("regId", id).commit();
		context.sendBroadcast(new Intent(REGISTRATION).setPackage(context.getPackageName())
				.putExtra("registration_id", id));
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
