package com.pelsavio.tmmssuite.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.log.AppGlobals;
import app.log.Logger2;

/**
 * Keeps the vendor id (VID) that the license server hands out with each license update, so that
 * requests, support logs and help pages can name it.
 */
public final class VidTracker {
	private static final String PREFS = "vid_tracker";
	private static final String KEY_VID = "vid";

	private VidTracker() {
	}

	private static SharedPreferences prefs() {
		Context context = AppGlobals.appContext;
		return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Stores a VID from the server; an empty one leaves the stored VID as it is. */
	public static void track(String vid) {
		if (TextUtils.isEmpty(vid)) {
			return;
		}
		SharedPreferences prefs = prefs();
		if (prefs == null) {
			return;
		}
		if (!vid.equals(prefs.getString(KEY_VID, ""))) {
			Logger2.info("VidTracker", "VID changed to " + vid);
			prefs.edit().putString(KEY_VID, vid).apply();
		}
	}

	public static void updateVid(String vid) { track(vid); }
	public static void setVid(String vid) { track(vid); }
	public static void saveVid(String vid) { track(vid); }

	/** The stored VID, or "" before the server has sent one. */
	public static String getVid() {
		SharedPreferences prefs = prefs();
		return prefs == null ? "" : prefs.getString(KEY_VID, "");
	}

	/** The vendor serial number that help pages ask for: the VID itself. */
	public static String getVsn() {
		return getVid();
	}
}
