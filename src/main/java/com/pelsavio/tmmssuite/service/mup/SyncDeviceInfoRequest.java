/*
 * Sends a SyncDeviceInfo request to the Omega server with this device's GUID, PID, app version,
 * VID, locale, OS version and display name. Built without a display name, the job uploads the app
 * version: it throws 1010 if that version was already uploaded, and otherwise uses the stored
 * display name. Built with a name, it always sends that name. On result code "0" the current app
 * version is recorded as uploaded and the name becomes the job result. Other codes go to
 * handleOmegaError.
 */
package com.pelsavio.tmmssuite.service.mup;

import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.tmmssuite.common.info.AppInfo;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.ProtocolJsonParser;
import com.pelsavio.tmmssuite.service.ResponseDecodingException;
import com.pelsavio.tmmssuite.service.ServiceConfig;
import com.pelsavio.tmmssuite.service.ServiceErrorException;
import com.pelsavio.tmmssuite.util.DeviceLocale;
import com.pelsavio.tmmssuite.util.GuidUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SyncDeviceInfoRequest extends OmegaAPI {
	public static final String TAG = ServiceConfig
			.makeLogTag(SyncDeviceInfoRequest.class);
	/**
	 * An empty name selects the version-upload path in genRequestString.
	 */
	private String displayName = "";

	public SyncDeviceInfoRequest(Boolean isExclusive,
			String startTime) {
		super(isExclusive, !isExclusive, true,
				"com.pelsavio.mup.SyncDeviceInfoRequest",
				"com.pelsavio.tmmssuite.UpdateDeviceInfoRequest.succ",
				"com.pelsavio.tmmssuite.UpdateDeviceInfoRequest.erro", 
				ServiceConfig.HTTP_OMEGA_SERVER + "SyncDeviceInfo",
				startTime);
		
	}

	public SyncDeviceInfoRequest(Boolean isExclusive,
			String displayName, String startTime) {
		// Differs from the other constructor only in its start action and in the caller-supplied
		// name.
		super(isExclusive, !isExclusive, true,
				"com.pelsavio.mup.start4displayname.SyncDeviceInfoRequest",
				"com.pelsavio.tmmssuite.UpdateDeviceInfoRequest.succ",
				"com.pelsavio.tmmssuite.UpdateDeviceInfoRequest.erro", 
				ServiceConfig.HTTP_OMEGA_SERVER + "SyncDeviceInfo",
				startTime);
		this.displayName = displayName;
	}

	@Override
	public String genRequestString() throws ServiceErrorException,
			JSONException {
		HashMap params = getAndCheckParameters();

		// If the stored name is non-empty, it is kept in this field, so a later rebuild of the
		// same job skips the version check.
		if (TextUtils.isEmpty(displayName)) {
			// Example: if the app version equals the last uploaded version, the job stops with
			// 1010, the same code used for missing credentials.
			if (AppInfo.getVersion().equals(serviceDelegate.prefHelper.uploadAppVer())) {
				Log.w(TAG, "Current app version alrady be sent!");
				throw new ServiceErrorException(1010);
			} else {
				displayName = serviceDelegate.prefHelper.displayName();
			}
		}

		Map requestParams = new HashMap();
		requestParams.put("AccountID", accountId);
		requestParams.put("AuthKey", authKey);
		requestParams.put("ProjectCode", params.get("ProjectCode"));
		requestParams.put("PackageKey", params.get("PackageKey"));
		// This request always sends sync reason 2, whichever constructor was used.
		requestParams.put("SyncReason", "2");
		requestParams.put("DeviceInfo_GUID", GuidUtil.getGuid(serviceDelegate.getApplicationContext()));
		requestParams.put("DeviceInfo_PID", params.get("PID"));
		requestParams.put("DeviceInfo_AppVersion", AppInfo.getVersion());
		requestParams.put("DeviceInfo_VID", ServiceConfig.getVID(serviceDelegate.getApplicationContext()));
		requestParams.put("DeviceInfo_Locale", serviceDelegate.prefHelper.locale());
		requestParams.put("DeviceInfo_Platform", "[Android]Android");
		requestParams.put("DeviceInfo_OSVersion", DeviceLocale.getOsVersion());
		requestParams.put("DeviceInfo_DeviceName", displayName);

		String ret = ProtocolJsonParser.genRequest(this.getClass(), requestParams);
		Log.d(TAG, "Sync device info request is send!");

		return ret;
	}

	@Override
	public String processResponseBody(String responseBody)
			throws ResponseDecodingException, ServiceErrorException {
		ProtocolJson.SyncDeviceInfoResponse response = (ProtocolJson.SyncDeviceInfoResponse) ProtocolJsonParser
				.parseResponse(
						ProtocolJson.SyncDeviceInfoResponse.class,
						responseBody);
		String result = response.responseCode;
		Log.d(TAG, "Sync device info response " + response.toString());

		if (result.equals("0")) {
			// Recording the version makes the next nameless sync stop early until the app version
			// changes.
			serviceDelegate.prefHelper.setUploadAppVer(AppInfo.getVersion());
			JobResult jobResult = new JobResult();
			// The name sent, whether passed in or read from preferences, is the job result.
			jobResult.result = this.displayName;
			this.onSuccess(jobResult);
			serviceDelegate.jobStore.deleteJob(jobID);
			Log.d(TAG, "finished sync device info");
		} else {
			Log.e(TAG, "Sync device info error! " + result + " "
					+ response.responseError);
			// Always throws, so the return below is reached only with "0".
			handleOmegaError(result);
		}
		return result;
	}

}
