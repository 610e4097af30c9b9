package com.pelsavio.tmmssuite.consumer.mup;

import android.content.Context;
import android.content.SharedPreferences;

/** Whether this device holds a Tellus session that the MUP notification requests can use. */
public final class MupSessionStore {
	private static MupSessionStore instance;
	private final SharedPreferences prefs;

	private MupSessionStore(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("mup_session", Context.MODE_PRIVATE);
	}

	public static synchronized MupSessionStore getInstance(Context context) {
		if (instance == null) {
			instance = new MupSessionStore(context);
		}
		return instance;
	}

	public void setSessionReady(boolean ready) {
		prefs.edit().putBoolean("session_ready", ready).apply();
	}
}
