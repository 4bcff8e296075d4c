package com.mobile.keralatourism;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Registers the app with Google's C2DM push service (a host not rebuilt here) by sending its
 * registration intent.
 */
public class C2DMHandler {
	public static void registerForC2DM(Context context, String sender) {
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.setPackage("com.google.android.gsf");
		// The "app" extra is a PendingIntent that identifies this package to the push service.
		// Recent Android versions require the immutable flag on PendingIntents.
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		registrationIntent.putExtra("sender", sender);
		context.startService(registrationIntent);
	}
}
