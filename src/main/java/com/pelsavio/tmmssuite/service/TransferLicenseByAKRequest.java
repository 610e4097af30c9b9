/*
 * Asks the TransferLicenseByAK endpoint to move a license using the key given at construction.
 * genRequestString needs a saved auth key and hashed account ID, and throws 1010 before building
 * anything if either is empty. Otherwise it sends account, device, version and key fields through
 * ProtocolJsonParser.genRequest. processResponseBody treats "0" as success: it saves the license
 * status and any updated PID and VID, reports a LicenseInformation result and deletes the job. Any
 * other code is mapped and thrown, except 95000507, which is returned as the status string.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import java.util.HashMap;

import org.json.JSONException;

import app.browserhistory.MpaNetworkUtils;

public class TransferLicenseByAKRequest extends UniAPI {

	public static final String TAG = ServiceConfig.makeLogTag(TransferLicenseByAKRequest.class);
	
	private String ak;

	public TransferLicenseByAKRequest(Boolean jobWhenOffline, String ak,
			String foregroundMsg) {		
		super(jobWhenOffline, !jobWhenOffline, true, "com.pelsavio.tmmssuite.start."
						+ TransferLicenseByAKRequest.class.getSimpleName(),
				"com.pelsavio.tmmssuite."
						+ TransferLicenseByAKRequest.class.getSimpleName()
						+ ".succ", "com.pelsavio.tmmssuite."
						+ TransferLicenseByAKRequest.class.getSimpleName()
						+ ".erro", ServiceConfig.HTTP_UNI_URL
						+ "TransferLicenseByAK", foregroundMsg);
		
		// Kept only for genRequestString, which sends it as the AK field.
		this.ak = ak;
	}
	
	@Override
	public String genRequestString() throws JSONException,
			ServiceErrorException {

		final String authKey = serviceDelegate.prefHelper.authKey();
		final String accountID = serviceDelegate.prefHelper.hashedAccount();

		if (authKey.equals("") || accountID.equals("")) {
			Logger2.e(TAG, "No authKey or accountID to transfer license by AK!");
			throw new ServiceErrorException(1010);
		}
		
		// Called only after both credentials have been checked, and before the request map is
		// built.
		ensureRealAccountMode(false);

		final HashMap<String, Object> hashMap = new HashMap<String, Object>();

		hashMap.put("AuthKey", authKey);
		hashMap.put("AccountID", accountID);
		hashMap.put("PID", serviceDelegate.prefHelper.pid());
		hashMap.put("VID", ServiceConfig.getVID(serviceDelegate));
		hashMap.put("UniqueID", serviceDelegate.prefHelper.uid());
		hashMap.put("Locale", serviceDelegate.prefHelper.locale());
		hashMap.put("Model", serviceDelegate.prefHelper.model());
		hashMap.put("APPVER", MpaNetworkUtils.getVersionName());
		hashMap.put("AK", ak);		
		hashMap.put("IAPAccount", getGoogleAccount());
		hashMap.put("ProjectCode", getProjectCode());
		
		final String request = ProtocolJsonParser.genRequest(getClass(), hashMap);

		Logger2.i(TAG, "Transfer License By AK request is sending!");
		return request;
	}

	@Override
	public String processResponseBody(String response)
			throws ResponseDecodingException, ServiceErrorException {

		final ProtocolJsonParser.TransferLicenseByAKResponse resp = ProtocolJsonParser
				.parseResponse(ProtocolJsonParser.TransferLicenseByAKResponse.class,
						response);

		final String statusCode = resp.responseCode;
		Logger2.i(TAG, "Transfer License By AK response "
				+ resp.toString());

		if (statusCode.equals("0")) {

			final NetworkJobManager.LicenseInformation licenseInfo = new NetworkJobManager.LicenseInformation(
					resp.LicenseStatus, resp.BizType, resp.ExpireDate, resp.AutoRenew);
			
			// License status is saved before PID and VID are stored and before success is
			// reported, so listeners see the new status.
			serviceDelegate.prefHelper.setLicenseStatus(licenseInfo);

			storePid(false, resp.UpdatedPID);
			storeVid(false, resp.UpdatedVID);

			JobResult<Object> result = new JobResult<Object>();
			result.result = licenseInfo;
			result.jobID = jobID;
			onSuccess(result);

			// The job is removed only after onSuccess, so a failure before this point leaves it in
			// the job store.
			serviceDelegate.jobStore.deleteJob(jobID);
			Logger2.i(TAG, "finished Transfer License By AK");			
		} else {
			final int errorCode = ServiceErrorException.codeOf(
					new StringBuilder("Transfer License By AK error! ").append(statusCode).append(" "),
					resp.responseError, TAG, statusCode);

			// 95000507 does not throw here; its status code is returned to the caller instead.
			if (errorCode != 95000507) {
				throw new ServiceErrorException(errorCode);
			}
		}

		return statusCode;
	}	
}
