/*
 * Reads the device's proxy settings and hotspot state. One path reads the http.proxyHost and
 * http.proxyPort system properties. Another calls ConnectivityManager.getProxy by reflection and
 * reads host, port and exclusion list from android.net.ProxyProperties, also by reflection.
 * isProxyOrHotsportUsed combines a connected-network check, the system-property host and a
 * reflective getWifiApState query. Exceptions in the reflective paths are caught, so callers get
 * null or false instead of an exception.
 */
package com.pelsavio.vpn.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ProxyUtils {

	private static final String TAG = "ProxyUtils";
	
	/**
	 * Returns the http.proxyHost system property, or an empty string when it is unset, so callers
	 * never receive null from this method.
	 */
	public static String getPorxyHost() {
		String proxyHost = null;
		proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost != null) {
			Log.d(TAG, ">>>>> proxyHost:" + proxyHost);
		} else {
			proxyHost = "";
		}

		return proxyHost;
	}
	
	/**
	 * Unlike getPorxyHost, this passes null straight through when http.proxyPort is unset.
	 */
	public static String getPorxyPort() {
		String port = System.getProperty("http.proxyPort");
		Log.d(TAG, ">>>>> proxyPort:" + port);
		return port;
	}
	
	/**
	 * Get the proxy setting of the connectivity manager
	 * 
	 * @param applicationContext
	 * @return a String array containing:
	 *         <ul>
	 *         <li>Proxy server host at index 0</li> <li>The port of proxy server
	 *         at index 1</li> <li>The exclude list at index 2</li>
	 *         </ul>
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static String[] getUserProxy(Context applicationContext)
	{
		String[] proxy = null;
		Object jProxyProperties = null;

		// Any failure is caught below and turned into a null result: a ConnectivityManager without
		// a public getProxy method, an invocation error, or a failing cast.
		try {
			final Class clazz = ConnectivityManager.class;

			// look up getProxy by reflection
			final Method getProxyMethod = clazz.getMethod("getProxy");

			final ConnectivityManager conman = (ConnectivityManager) applicationContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			jProxyProperties = getProxyMethod.invoke(conman);

			// A null ProxyProperties object means no proxy is configured for the connection.
			if (jProxyProperties == null)
			{
				return proxy;
			}

			proxy = getUserProxy(jProxyProperties);
		} catch (NoSuchMethodException ignore) {
			proxy = null;
		} catch (Exception e) {
			proxy = null;
		}

		return proxy;
	}

	/**
	 * Retrieves proxy settings from ProxyProperties object
	 * 
	 * @param jProxyProperties
	 * @return
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 */
	private static String[] getUserProxy(Object jProxyProperties)
			throws ClassNotFoundException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		// Slot order is host at 0, port at 1 and exclusion list at 2, matching the public
		// overload's documentation.
		String[] proxy = new String[3];
		final Class clsProxyProperties = Class.forName("android.net.ProxyProperties");

		// examine methods
		final Method getHostMethod = clsProxyProperties.getMethod("getHost");
		final Method getPortMethod = clsProxyProperties.getMethod("getPort");
		final Method getExclusionListMethod = clsProxyProperties
				.getMethod("getExclusionList");

		// retrieve proxy information
		proxy[0] = (String) getHostMethod.invoke(jProxyProperties);

		// The boxed port is turned into text, so 8080 becomes "8080".
		String port = String
				.valueOf((Integer) getPortMethod.invoke(jProxyProperties));

		proxy[1] = port;
		proxy[2] = (String) getExclusionListMethod.invoke(jProxyProperties);

		// A null host discards the whole array, so callers see null and never a half-filled
		// result.
		if (proxy[0] == null)
			proxy = null;

		return proxy;
	}

	/**
	 * Whether the current network uses a proxy or the Wi-Fi hotspot is enabled.
	 * 
	 * @return
	 */
	public static boolean isProxyOrHotsportUsed(Context context) {

		// Short-circuits, so the hotspot state is queried only when no proxy host was found.
		return isProxyUsed(context) || isWifiAPEnable(context);
	}

	private static boolean isProxyUsed(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = cm.getActiveNetworkInfo();

		// The proxy property is checked only while an active network is connected; with no
		// network, or a disconnected one, the result is false.
		if (networkinfo != null && networkinfo.isConnected()) {

			try {
				String proxyHost = getPorxyHost();
				// Needs at least two characters, so the empty string returned for an unset
				// property counts as no proxy.
				if (proxyHost != null && proxyHost.length() > 1) {
					Log.d(TAG, "isProxyUsed true");
					return true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Log.e(TAG, "active network is not connect");
		}

		return false;

	}

	public static boolean isWifiAPEnable(Context c) {
		boolean isOpened = false;
		try {
			WifiManager wm = (WifiManager) c
					.getSystemService(Context.WIFI_SERVICE);
			// getWifiApState is found by reflection; if it is missing or the call fails, isOpened
			// stays false.
			Method method = wm.getClass().getMethod("getWifiApState");
			final int mean_AP_opened = 13;
			isOpened = (Integer) method.invoke(wm) == mean_AP_opened;
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(TAG, "is wifi AP enable ? " + isOpened);
		return isOpened;
	}

	/**
	 * Returns null when Wi-Fi is off or when no configured network has the current connection's
	 * network id.
	 */
	WifiConfiguration getCurrentWifiConfiguration(WifiManager manager) {
		  if (!manager.isWifiEnabled()) {
		    return null;
		  }
		 
		  List<WifiConfiguration> configurationList = manager.getConfiguredNetworks();
		  WifiConfiguration configuration = null;
		  int cur = manager.getConnectionInfo().getNetworkId();
		  // The loop does not stop at a match, so if several entries share the id, the last one is
		  // returned.
		  for (int i = 0; i < configurationList.size(); ++i) {
			    WifiConfiguration wifiConfiguration = configurationList.get(i);
			    if (wifiConfiguration.networkId == cur) {
			    	configuration = wifiConfiguration;
			    }
			  }
		 
		  return configuration;
	}
}
