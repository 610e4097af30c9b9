/*
 * Posts the device's protection status and an ldp flag as JSON to the Tellus status endpoint for
 * the licensed device ID. Whatever the response body holds, processResponseBody removes the job.
 */
package com.pelsavio.tmmssuite.service.mup;

import android.util.Log;

import com.pelsavio.tmmssuite.consumer.mup.MupLicenseStore;
import com.pelsavio.tmmssuite.service.HTTPPostJob;
import com.pelsavio.tmmssuite.service.ServiceConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProtectionStatusRequest extends HTTPPostJob {

	String mProStatus;
	boolean mLdpStatus;
	public UpdateProtectionStatusRequest(Boolean isPersistent, String protectStatus, Boolean ldpStatus,
			String startTime) {
		// Non-exclusive and not silent, with no success or error broadcasts. The device ID is
		// fixed into the URL at construction.
		super(isPersistent, false, false,
				"com.pelsavio.mup.tellus.UpdateProtectionStatusRequest",
				null, null,
				String.format(ServiceConfig.HTTP_TELLUS_SERVER + "/api/devices/%s/status", MupLicenseStore.getDeviceId()), 
				   startTime);
		mProStatus = protectStatus;
		// ldpStatus must be non-null because it is unboxed into a boolean.
		mLdpStatus = ldpStatus;
	}

	@Override
	public String genRequestString() throws JSONException {
		JSONObject obj = new JSONObject();
		// Example body: {"protection_status":"<status>","ldp_enabled":true}.
		obj.put("protection_status", mProStatus);
		obj.put("ldp_enabled", mLdpStatus);
		Log.d(TAG, "protection status request "+obj.toString());
		return obj.toString();
	}

	@Override
	public String processResponseBody(String responseBody) {
		// The response body is never read, and reaching this method is treated as success.
		Log.d(TAG, "update protection status success "+mProStatus+" : "+mLdpStatus);
		serviceDelegate.jobStore.deleteJob(jobID);
		return null;
	}

}
