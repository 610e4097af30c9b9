/*
 * Sends one location fix to the UpdateLocation path under ServiceConfig.HTTP_TMMS_URL. The
 * constructor keeps every value as a string. genRequestString calls ensureRealAccountMode(false),
 * then computes a SHA-1 hash key over a fixed prefix, the unique ID, PID, latitude and longitude,
 * and sends it with all the location fields. processResponseBody treats "200" as success and
 * deletes the job; any other code is mapped and thrown.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import debug.DebugLog;

import app.log.DigestUtil;

import java.util.HashMap;

import org.json.JSONException;

public class UpdateLocationRequest extends HTTPPostJob {

	private String transactionID = null;
	private String latitude = null;
	private String longitude = null;
	private String timeStamp = null;
	private String accuracy = null;
	private String isDone = null;
	private String locationType = null;
	private String triggerEvent = null;

	public static final String TAG = ServiceConfig
			.makeLogTag(UpdateLocationRequest.class);

	public UpdateLocationRequest(Boolean jobWhenOffline,
			String transactionID, String latitude, String longitude,
			String timeStamp, String accuracy, String isDone,
			String locationType, String triggerEvent, String foregroundMsg) {
		super(jobWhenOffline, !jobWhenOffline, true,
				"com.pelsavio.tmmssuite.start."
						+ UpdateLocationRequest.class.getSimpleName(),
				"com.pelsavio.tmmssuite."
						+ UpdateLocationRequest.class.getSimpleName() + ".succ",
				"com.pelsavio.tmmssuite."
						+ UpdateLocationRequest.class.getSimpleName() + ".erro",
				ServiceConfig.HTTP_TMMS_URL
						+ "UpdateLocation", foregroundMsg);

		Logger2.i(TAG, "Url for update locate "
						+ (ServiceConfig.HTTP_TMMS_URL + "UpdateLocation"));

		// The values are sent as given; none is checked or parsed here.
		this.transactionID = transactionID;
		this.latitude = latitude;
		this.longitude = longitude;
		this.timeStamp = timeStamp;
		this.accuracy = accuracy;
		this.isDone = isDone;
		this.locationType = locationType;
		this.triggerEvent = triggerEvent;
	}

	@Override
	public String genRequestString() throws JSONException,
			ServiceErrorException {

		ensureRealAccountMode(false);
		
		// Fields are joined with "|" in a fixed order: with uid "u1", pid "p1", latitude "1.5" and
		// longitude "2.5", the text ends "|u1|p1|1.5|2.5". A null coordinate becomes the text
		// "null", and reordering the fields changes the hash.
		final String raw = "YOUR_HASH_SALT|"
				+ serviceDelegate.prefHelper.uid() + "|" + serviceDelegate.prefHelper.pid() + "|"
				+ latitude + "|" + longitude;
		final String hashKey = DigestUtil.digestString(raw, "SHA-1");

	    final HashMap<String, Object> hashMap = new HashMap<String, Object>();

		hashMap.put("UniqueID", serviceDelegate.prefHelper.uid());
		hashMap.put("PID", serviceDelegate.prefHelper.pid());
		hashMap.put("TransactionID", transactionID);
		hashMap.put("Hashkey", hashKey);
		hashMap.put("Location_Latitude", latitude);
		hashMap.put("Location_Longitude", longitude);
		hashMap.put("Location_Timestamp", timeStamp);
		hashMap.put("Location_Accuracy", accuracy);
		hashMap.put("Location_IsDone", isDone);
		// The stored locationType goes out under the Location_GPSStatus key.
		hashMap.put("Location_GPSStatus", locationType);
		hashMap.put("Location_Event", triggerEvent);
		
		final String request = ProtocolJsonParser.genRequest(
				UpdateLocationRequest.class, hashMap);

		DebugLog.log("Update location request is ", request, TAG);

		return request;

	}

	@Override
	public String processResponseBody(String response)
			throws ResponseDecodingException, ServiceErrorException {

		final ProtocolJsonParser.UpdateLocationResponse resp = ProtocolJsonParser
				.parseResponse(ProtocolJsonParser.UpdateLocationResponse.class,
						response);

		final String statusCode = resp.responseCode;
		Logger2.i(TAG, resp.toString());
		// Success here is "200", unlike the "0" used by the uni API requests.
		if (!statusCode.equals("200")) {
			final int errorCode = ServiceErrorException.codeOf(
					new StringBuilder("Update Location error! ").append(statusCode).append(" "),
					resp.responseError, TAG, statusCode);
			// Every non-200 code throws, 95000507 included, because this class extends HTTPPostJob
			// directly rather than UniAPI.
			throw new ServiceErrorException(errorCode);
		} else {
			Logger2.i(TAG, "finished UpdateLocation");
			// The job is deleted only after a successful response.
			serviceDelegate.jobStore.deleteJob(jobID);
		}

		return statusCode;
	}

}
