/*
 * Sends one usage event as a JSON POST to the PUM UBM URL. genRequestString builds the body:
 * device fields first, then a Data array with a single entry holding the event, a timestamp and an
 * account-derived id. Building the body also adds the request headers. The response body is only
 * logged; the job is deleted and null returned whatever the server said.
 */
package com.pelsavio.tmmssuite.service;

import app.log.AppGlobals;
import app.log.DigestUtil;
import app.log.Logger2;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import com.tencent.mmkv.MMKV;
import com.pelsavio.tmmssuite.tracker.PlayClientReferrer;
import com.pelsavio.tmmssuite.tracker.TrackerPrefs;

import app.prefs.PrefsHolder;

import okhttp3.Request;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PUMReportRequest extends HTTPPostJob {
	private static final String TAG = "PUMReportRequest";
	private String curEvent;

	public PUMReportRequest(Boolean retryWhenPossible, String curEvent, String exclusiveUUID) {
		// serviceSkipRegisterPhoneCall is passed as the inverse of retryWhenPossible, so only
		// non-retrying reports skip it.
		super(retryWhenPossible, !retryWhenPossible, true, "com.pelsavio.tmmssuite.start" + "."
						+ TAG, "com.pelsavio.tmmssuite." + TAG + ".succ",
				"com.pelsavio.tmmssuite." + TAG + ".erro", ServiceConfig.HTTPS_PUM_UBM_URL, exclusiveUUID);
		this.curEvent = curEvent;
	}

	private void customizeHeader(int length)
	{

		Request.Builder httpJob = this.requestBuilder;
		httpJob.addHeader("Content-Type","application/json");
		httpJob.addHeader("X-UBM-Product", "TMMS");
	}

	/**
	 * Reads install and referral values from the shared MMKV store; org.json's put drops a key
	 * whose value is null, so absent entries are left out rather than sent as null.
	 */
	private String getEvent() throws JSONException {
		JSONObject body = new JSONObject();

		body.put("eventName",curEvent);
		body.put("Source",PrefsHolder.getUtmSource());
		MMKV store = PrefsHolder.store;
		body.put("s",store.getString("__s", null));
		body.put("c",store.getString("__c", null));
		body.put("LOCALE",store.getString("__locale", null));
		body.put("v",store.getString("__v", null));
		body.put("g",store.getString("__g", null));
		body.put("FROM",store.getString("__from", null));
		body.put("pkgVID",store.getString("__pkg_vid", null));

		// Returned as a string, so the caller embeds it as an escaped JSON string, not a nested
		// object.
		return body.toString();
	}

	private String getJsonData() throws JSONException, ServiceErrorException
	{
		JSONObject body = new JSONObject();

		String[] trackedParamKeys = PlayClientReferrer.trackedParamKeys;
		MMKV trackerStore = TrackerPrefs.getStore();

		String source = "";
		String source1 = trackerStore.getString("utm_source", "");
		if (source1 != null) {
			source1.trim().isEmpty();
		}

		String accountId = serviceDelegate.prefHelper.oriConsumerAccountId();
		String caid = "";
		if (accountId != null && !accountId.isEmpty()) {
			// The CAID is the account id up to its first dot, e.g. "12345.abc" gives "12345"; with
			// an empty prefix it stays empty.
			String accId = accountId.split("\\.")[0];
			if (!accId.isEmpty()) {
				caid = accId;
			}
		}

		ContentResolver contentResolver = AppGlobals.appContext.getContentResolver();
		String androidId = Settings.Secure.getString(contentResolver, "android_id");
		String tmp = DigestUtil.digestString(androidId,"SHA-1");
		// Only the hashed ID is reported; without a hash the ID stays empty
		String deviceId = source;
		if(tmp != null)
		{
			if (!tmp.trim().isEmpty())
			{
				deviceId = tmp;
			}
		}
		body.put("OS","Android");
		body.put("OSVersion", Build.VERSION.RELEASE);
		body.put("DeviceID",deviceId);
		JSONArray dataArray = new JSONArray();
		{
			JSONObject dataObject1 = new JSONObject();
			dataObject1.put("Event",getEvent());
			// Time is taken when the body is built, not when the job was constructed.
			dataObject1.put("Time", System.currentTimeMillis());
			dataObject1.put("CAID",caid);
			dataArray.put(dataObject1);
		}



		body.put("Data",dataArray);

		// Headers are attached as a side effect of building the body.
		customizeHeader(body.toString().length()*2);
		Logger2.logDebug(TAG,"pum body = " + body.toString());
		return body.toString();
	}

	@Override
	public String genRequestString() throws JSONException, ServiceErrorException {
		return getJsonData();
	}

	@Override
	public String processResponseBody(String unusedResult) throws JSONException, ResponseDecodingException, ServiceErrorException,
			UnsupportedEncodingException, IOException
	{
		// No response field is checked before the job is deleted.
		serviceDelegate.jobStore.deleteJob(jobID);
		Logger2.logDebug(TAG,"response = " + unusedResult);
		return null;
	}
}
