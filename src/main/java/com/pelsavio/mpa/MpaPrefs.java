package com.pelsavio.mpa;

import android.content.SharedPreferences;

public final class MpaPrefs {
	public static MpaPrefs instance;

	public SharedPreferences prefs;

	public ProxyConfig getProxyConfig() {
		// A missing key (-1) or any value outside 0..2 means no proxy and returns null. Types 0, 1
		// and 2 set type to 1, 2 and 3.
		int proxyType = prefs.getInt("proxy_type", -1);
		if (proxyType < 0 || proxyType > 2) {
			return null;
		}
		ProxyConfig proxy = new ProxyConfig();
		proxy.type = 1;
		proxy.port = 80;

		if (1 == proxyType) {
			proxy.type = 2;
		} else if (2 == proxyType) {
			proxy.type = 3;
		} else {
			proxy.type = 1;
		}
		proxy.address = prefs.getString("proxy_address", "");
		// The stored port, default 8080, replaces the 80 set above.
		proxy.port = prefs.getInt("proxy_port", 8080);
		proxy.username = prefs.getString("proxy_username", "");
		proxy.password = prefs.getString("proxy_password", "");

		return proxy;
	}
}
