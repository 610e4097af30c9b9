/*
 * Reports the OS release, and optionally a display name, to the UpdateDeviceInfo endpoint. The
 * first constructor sends a version report, which is refused with 1010 when the saved version
 * already matches or an earlier no-registration error is flagged. The second constructor sends a
 * display name, bypasses both checks and uses its own start action. On success the version is
 * saved, the flag is cleared and the display name becomes the result. Code 95000622 sets the flag
 * and restarts registration; every other code is thrown except 95000507, whose status is returned.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;

import app.util.AppUtils;

import org.json.JSONException;

import app.browserhistory.MpaNetworkUtils;

public class UpdateDeviceInfoRequest extends UniAPI {

	public static final String TAG = ServiceConfig.makeLogTag(UpdateDeviceInfoRequest.class);

	/**
	 * Set in genRequestString and read in processResponseBody, so the body must be built before a
	 * response is handled for the right value to be saved.
	 */
	private String platformVer = null;

	public UpdateDeviceInfoRequest(Boolean jobWhenOffline, String foregroundMsg) {
		super(jobWhenOffline, !jobWhenOffline, true,
				"com.pelsavio.tmmssuite.start."
						+ UpdateDeviceInfoRequest.class.getSimpleName(),
				"com.pelsavio.tmmssuite."
						+ UpdateDeviceInfoRequest.class.getSimpleName()
						+ ".succ", "com.pelsavio.tmmssuite."
						+ UpdateDeviceInfoRequest.class.getSimpleName()
						+ ".erro", ServiceConfig.HTTP_UNI_URL
						+ "UpdateDeviceInfo", foregroundMsg);
		isForUpdateDisplayName = false;	
		displayName = "";
	}

	@Override
	public String genRequestString() throws JSONException,
			ServiceErrorException {

		final String authKey = serviceDelegate.prefHelper.authKey();
		final String accountID = serviceDelegate.prefHelper.hashedAccount();

		// Both credentials are needed; otherwise 1010 is thrown and no request is made.
		if (authKey.equals("") || accountID.equals("")) {
			Logger2.e(TAG, "No authKey or accountID to update device info!");
			throw new ServiceErrorException(1010);
		}
		
		final int version = android.os.Build.VERSION.SDK_INT;
		
		platformVer = Build.VERSION.RELEASE;
		
		// Both guards apply only to version reports; display-name updates always proceed.
		if (!isForUpdateDisplayName) {
			// For example, with "10" saved and the device on "10", this throws 1010 and nothing is
			// sent.
			if (platformVer.equalsIgnoreCase(serviceDelegate.prefHelper.platformVer())) {
				Logger2.w(TAG, "Current device info alrady be sent!");
				throw new ServiceErrorException(1010);
			}
			// Once the flag is set, version reports stop until a successful update clears it.
			if (serviceDelegate.prefHelper.meetNoRegInfoError()) {
				Logger2.w(TAG, "Update device info meet no reg info error, not call this time!");
				throw new ServiceErrorException(1010);
			}
		}
		
		final HashMap<String, Object> hashMap = new HashMap<String, Object>();
		
		hashMap.put("AuthKey", authKey);
		hashMap.put("AccountID", accountID);
		hashMap.put("PID", serviceDelegate.prefHelper.pid());
		hashMap.put("VID", ServiceConfig.getVID(serviceDelegate));
		hashMap.put("UniqueID", serviceDelegate.prefHelper.uid());
		hashMap.put("APPVER", MpaNetworkUtils.getVersionName());
		hashMap.put("IAPAccount", getGoogleAccount());
		hashMap.put("Platform", "Android");		
		hashMap.put("PlatformVer", platformVer);
		
		// Omitted when null or empty, so version reports from the first constructor never carry
		// DisplayName.
		if(!TextUtils.isEmpty(displayName))
			hashMap.put("DisplayName", displayName);
		
		hashMap.put("ProjectCode", getProjectCode());

		final String request = ProtocolJsonParser.genRequest(getClass(),
				hashMap);

		Logger2.i(TAG, "Update Device Info request is sending!");
		return request;
	}

	@Override
	public String processResponseBody(String response)
			throws ResponseDecodingException, ServiceErrorException {

		final ProtocolJsonParser.UpdateDeviceInfoResponse resp = ProtocolJsonParser
				.parseResponse(ProtocolJsonParser.UpdateDeviceInfoResponse.class,
						response);

		final String statusCode = resp.responseCode;
		Logger2.i(TAG, "Update device info "
				+ resp.toString());

		if (statusCode.equals("0")) {
			final JobResult<Object> result = new JobResult<Object>();
			// Saving the version makes later reports of the same version stop at the guard in
			// genRequestString.
			serviceDelegate.prefHelper.setPlatformVer(platformVer);
			serviceDelegate.prefHelper.setMeetNoRegInfoError(false);
			// Returns the display name that was sent; for a version report this is the empty
			// string.
			result.result = displayName;
			onSuccess(result);

			serviceDelegate.jobStore.deleteJob(jobID);
			Logger2.i(TAG, "finished Update Device Info Info");			
		} else {
			final int errorCode = ServiceErrorException.codeOf(
					new StringBuilder("Update Device Info error! ").append(statusCode).append(" "),
					resp.responseError, TAG, statusCode);

			// The flag is set and re-registration with the existing account is started, and the
			// error is still thrown below because it is not 95000507.
			if (errorCode == 95000622) {
				serviceDelegate.prefHelper.setMeetNoRegInfoError(true);		
				NetworkJobManager.getInstance(serviceDelegate.getApplicationContext()).startRegisterWithExistAccount(false, false);
			} 
			if (errorCode != 95000507) {
				throw new ServiceErrorException(errorCode);
			}
		}

		return statusCode;
	}

	/**
	 * Field initialisers run after super and before each constructor body, so the values assigned
	 * in the constructors take effect.
	 */
	private boolean isForUpdateDisplayName = false;
	private String displayName;
	public UpdateDeviceInfoRequest(Boolean jobWhenOffline, String displayName,  String foregroundMsg) {
		// Only the start action differs from the other constructor; the success and error actions
		// are the same.
		super(jobWhenOffline, !jobWhenOffline, true,
				"com.pelsavio.tmmssuite.start4displayname."
						+ UpdateDeviceInfoRequest.class.getSimpleName(),
				"com.pelsavio.tmmssuite."
						+ UpdateDeviceInfoRequest.class.getSimpleName()
						+ ".succ", "com.pelsavio.tmmssuite."
						+ UpdateDeviceInfoRequest.class.getSimpleName()
						+ ".erro", ServiceConfig.HTTP_UNI_URL
						+ "UpdateDeviceInfo", foregroundMsg);
		isForUpdateDisplayName = true;
		this.displayName = displayName;		
	}	
		
}
