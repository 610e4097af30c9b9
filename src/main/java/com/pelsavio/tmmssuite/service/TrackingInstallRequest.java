/*
 * Sends an install-tracking POST whose JSON body describes the device, then saves the identifier
 * that the server returns. genRequestString sets the JSON content type and has getJsonData build
 * the body. The body holds the device ID, the default time zone, the screen size, the OS release,
 * fixed product and platform strings, and the event_id saved in tracker preferences.
 * processResponseBody reads custom_id from the reply and runs it through encodePartOfCustomId. It
 * stores the result under tracking_install_custom_id. It returns null on every path and logs any
 * parse failure instead of throwing it.
 */
package com.pelsavio.tmmssuite.service;

import app.log.AppGlobals;
import app.log.DeviceUtil2;
import app.log.Logger2;

import android.os.Build;

import app.util.AppUtils;

import com.pelsavio.tmmssuite.tracker.PlayClientReferrer;
import com.pelsavio.tmmssuite.tracker.TrackerPrefs;

import debug.DebugLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.PrefsHolder;

public class TrackingInstallRequest extends HTTPPostJob {

	private final static String LOG_TAG = "TrackingInstallRequest";
	
	public TrackingInstallRequest(Boolean jobWhenOffline, String foregroundMsg) {
		// The second flag is passed as the negation of jobWhenOffline. The start, success and
		// error action names are all built from the simple class name.
		super(jobWhenOffline, !jobWhenOffline, true, "com.pelsavio.tmmssuite.start." + TrackingInstallRequest.class.getSimpleName(),
				"com.pelsavio.tmmssuite." + TrackingInstallRequest.class.getSimpleName() + ".succ",
				"com.pelsavio.tmmssuite." + TrackingInstallRequest.class.getSimpleName() + ".erro",
				ServiceConfig.HTTPS_TRACKING_INSTALL_URL, foregroundMsg);
	}

	/**
	 * Replaces commas, dots and colons with what URLEncoder gives for each of them, leaving other
	 * characters alone. For example, "a,b:c" becomes "a%2Cb%3Ac".
	 */
	private String encodePartOfCustomId(String customId) {
		String result = "";
		// Null or empty input yields an empty string, not null.
		if (customId == null || customId.isEmpty()) {
			return result;
		}
		try {
			String codeA = URLEncoder.encode(",", "UTF-8");
			String codeB = URLEncoder.encode(".", "UTF-8");
			String codeC = URLEncoder.encode(":", "UTF-8");
			result = customId.replaceAll(",", codeA);
			// The dot is escaped because replaceAll takes a regular expression, in which a bare
			// dot matches any character.
			result = result.replaceAll("\\.", codeB);
			result = result.replaceAll(":", codeC);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private String getJsonData() throws JSONException, ServiceErrorException {

		final String uuid = DeviceUtil2.getDeviceId(AppGlobals.appContext);
		final String timezone = TimeZone.getDefault().getID();
		final int screenWidth = AppUtils.getScreenWidth(AppGlobals.appContext);
		final int screenHeight = AppUtils.getScreenHeight(AppGlobals.appContext);
		// Screen size is sent as a two-element array with the width first.
		JSONArray screenResolution = new JSONArray();
		screenResolution.put(screenWidth);
		screenResolution.put(screenHeight);
		final String productName = "Trend Micro Mobile Security";
		final String osVersion = Build.VERSION.RELEASE;
		final String platform = "Android";
		
		final String[] keys = PlayClientReferrer.trackedParamKeys;
		// Defaults to an empty string, so event_id is always present in the body.
		final String eventId = TrackerPrefs.getPreferences().getString("event_id", "");

		JSONObject json = new JSONObject();
		json.put("uuid", uuid);
		json.put("timezone", timezone);
		json.put("screen_resolution", screenResolution);
		json.put("product_name", productName);
		json.put("platform", platform);
		json.put("os_version", osVersion);
		json.put("event_id", eventId);
		
		Logger2.i(LOG_TAG, json.toString());

		return json.toString();
	}

	@Override
	public String genRequestString() throws JSONException, ServiceErrorException {
		// The header is set on the inherited request builder each time the body is generated.
		requestBuilder.addHeader("Content-Type", "application/json");
		return getJsonData();
	}

	@Override
	public String processResponseBody(String response) throws JSONException, ResponseDecodingException,
			ServiceErrorException, UnsupportedEncodingException, IOException {

		DebugLog.log("response = ", response, LOG_TAG);
		// response json is {custom_id:""}
		try {
			JSONObject json = new JSONObject(response);
			// getString throws JSONException when custom_id is absent; the catch below logs it and
			// the method still returns null.
			String customId = json.getString("custom_id");
			Logger2.i(LOG_TAG, "custom id = " + customId);
			
			// An empty ID stores nothing, so any earlier saved value stays as it was.
			if (customId == null || customId.isEmpty()) {
				return null;
			}
			String customIdWithPercentCodingPart = encodePartOfCustomId(customId);
			PrefsHolder.editor.putString("tracking_install_custom_id", customIdWithPercentCodingPart);
		} catch (Exception e) {
			Logger2.e(LOG_TAG, "parse json response failed");
			e.printStackTrace();
		}
		
		return null;
	}

}
