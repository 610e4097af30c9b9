package com.pelsavio.tmmssuite.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/** Reads the SIM card's identity, where the app may. */
public final class SimInfoUtils {
	private SimInfoUtils() {
	}

	/** The SIM's subscriber id (IMSI), or null without a SIM or without the permission. */
	public static String getImsi(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return null;
		}
		try {
			return tm.getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}
}
