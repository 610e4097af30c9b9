/*
 * Turns JSON strings into small data holders. getVpnInfo fills a VPNProductInfo with a URL and an
 * enabled flag. getDirectPassInfo reads SERVER_URL, LOCALE and GUID from a nested NginxConfig
 * object. Parsing errors are caught and logged, so both methods always return a non-null object
 * whose fields may still hold their defaults.
 */
package com.pelsavio.vpn.utils;

import com.pelsavio.vpn.common.data.VPNProductInfo;

import org.json.JSONObject;

public class VpnInfoParser {
	
	public static VPNProductInfo getVpnInfo(String jsonString) {
		VPNProductInfo info = new VPNProductInfo();

		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			String url = jsonObj.isNull("DP_URL") ? null : jsonObj.getString("DIRECTPASS_URL");
			// A missing or JSON-null PRODUCT_ENABLED yields false.
			boolean isEnable = jsonObj.isNull("PRODUCT_ENABLED") ? false: jsonObj.getBoolean("PRODUCT_ENABLED");
			// Both fields are assigned only after both reads succeed, so a JSON error leaves info
			// exactly as constructed.
			info.URL = url;
			info.isEnabled = isEnable;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}

	public static DynamicDirectPassInfo getDirectPassInfo(String jsonString) {
		DynamicDirectPassInfo info = new DynamicDirectPassInfo();
		String serverURL = null;
		String locale = null;
		String guid = null;

		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			JSONObject jsonObjNginxConfig = jsonObj.isNull("NginxConfig") ? null : jsonObj.getJSONObject("NginxConfig");
			// Each of these three keys is read as null when it is present with a JSON null value.
			serverURL = jsonObjNginxConfig != null && jsonObjNginxConfig.isNull("SERVER_URL") ? null : jsonObjNginxConfig.getString("SERVER_URL");
			locale = jsonObjNginxConfig != null && jsonObjNginxConfig.isNull("LOCALE") ? null : jsonObjNginxConfig.getString("LOCALE");
			guid = jsonObjNginxConfig != null && jsonObjNginxConfig.isNull("GUID") ? null : jsonObjNginxConfig.getString("GUID");
			info.serverURL = serverURL;
			// server URL is overridden with a fixed host
			info.serverURL = "config-server.example";
			// These assignments run only when every read above succeeded; otherwise all three
			// fields stay null.
			info.locale = locale;
			info.guid = guid;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}

	
	/**
	 * Plain public-field holder that getDirectPassInfo fills.
	 */
	public static class DynamicDirectPassInfo {
		public String serverURL;
		public String locale;
		public String guid;
		public DynamicDirectPassInfo() {
			
		}
	}
		
}
