package com.pelsavio.tmmssuite.common.info;

import android.content.Context;
import android.content.pm.PackageManager;

import app.log.AppGlobals;

/** Facts about this app that requests report. */
public final class AppInfo {
	private AppInfo() {
	}

	/** The installed version name, or "" before the app has started. */
	public static String getVersion() {
		Context context = AppGlobals.appContext;
		if (context == null) {
			return "";
		}
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
