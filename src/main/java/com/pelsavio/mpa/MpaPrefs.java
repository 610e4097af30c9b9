package com.pelsavio.mpa;

import android.content.SharedPreferences;

import com.airbnb.epoxy.X_2;

public final class MpaPrefs {
	public static MpaPrefs instance;

	public SharedPreferences prefs;

	public X_2 getProxyConfig() {
		// A missing key (-1) or any value outside 0..2 means no proxy and returns null. Types 0, 1
		// and 2 set b to 1, 2 and 3.
		int proxyType = prefs.getInt("proxy_type", -1);
		if (proxyType < 0 || proxyType > 2) {
			return null;
		}
		X_2 proxy = new X_2(2);
		proxy.b = 1;
		proxy.c = 80;

		if (1 == proxyType) {
			proxy.b = 2;
		} else if (2 == proxyType) {
			proxy.b = 3;
		} else {
			proxy.b = 1;
		}
		proxy.d = prefs.getString("proxy_address", "");
		// The stored port, default 8080, replaces the 80 set above.
		proxy.c = prefs.getInt("proxy_port", 8080);
		proxy.e = prefs.getString("proxy_username", "");
		proxy.f = prefs.getString("proxy_password", "");

		return proxy;
	}
}
