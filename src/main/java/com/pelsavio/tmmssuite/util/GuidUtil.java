package com.pelsavio.tmmssuite.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** A random id of this installation, made on first use and kept in the app's preferences. */
public final class GuidUtil {
	private GuidUtil() {
	}

	public static synchronized String getGuid(Context context) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("guid_util", Context.MODE_PRIVATE);
		String guid = prefs.getString("guid", null);
		if (guid == null) {
			guid = UUID.randomUUID().toString();
			prefs.edit().putString("guid", guid).apply();
		}
		return guid;
	}
}
