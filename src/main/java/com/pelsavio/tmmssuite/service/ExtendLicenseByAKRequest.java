/*
 * Network job that extends a license with an activation key. genRequestString needs a stored auth
 * key and hashed account, then sends the device, version, key, project and account fields through
 * ProtocolJsonParser. processResponseBody treats "0" as success: it saves the returned license and
 * identity fields, starts a license fetch, reports the over-seat flag through onSuccess and
 * deletes the job. Any other code throws ServiceErrorException, except 95000507, which is returned
 * without an exception.
 */
package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.common.info.AppInfo;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ExtendLicenseByAKRequest extends UniAPI {

	public ExtendLicenseByAKRequest(Boolean isRealAccount, final String antivirusKey, final String projectCode) {
		// The second flag is always the opposite of isRealAccount. The endpoint is HTTP_UNI_URL
		// with ExtendLicenseByAK appended.
		super(isRealAccount, !isRealAccount.booleanValue(), true, "com.pelsavio.tmmssuite.start.ExtendLicenseByAKRequest",
				"com.pelsavio.tmmssuite.ExtendLicenseByAKRequest.succ",
				"com.pelsavio.tmmssuite.ExtendLicenseByAKRequest.erro", ServiceConfig.HTTP_UNI_URL + "ExtendLicenseByAK", projectCode);
		this.inputAK = antivirusKey;
	}
	public final static String TAG = ServiceConfig.makeLogTag(ExtendLicenseByAKRequest.class);
	private String inputAK = null;

	@Override
	public String genRequestString() throws ServiceErrorException,
			JSONException {
		String authKey = serviceDelegate.prefHelper.authKey();
		String hashAccount = serviceDelegate.prefHelper.hashedAccount();
		// If either stored value is empty, the job fails with error 1010 before anything is built
		// or sent.
		if( authKey.equals("") || hashAccount.equals("")) {
			Logger.warn(TAG, "No authKey or accountID to extend license by AK!");
			throw new ServiceErrorException(1010);
		}
		ensureRealAccountMode(false);
		Map<Object,Object> map = new HashMap<Object, Object>();
		map.put("AuthKey", authKey);
		map.put("AccountID", hashAccount);
		map.put("PID", serviceDelegate.prefHelper.pid());
		map.put("VID", ServiceConfig.getVID(serviceDelegate));
		map.put("Locale", serviceDelegate.prefHelper.locale());
		map.put("Model", serviceDelegate.prefHelper.model());
		map.put("UniqueID", serviceDelegate.prefHelper.uid());
		map.put("APPVER", AppInfo.getVersion());
		// The key goes into the request exactly as the caller passed it; it is not checked here.
		map.put("ActivateCode", inputAK);
		String googleAccount = getGoogleAccount();
		map.put("IAPAccount", googleAccount);
		String pc = getProjectCode();
		map.put("ProjectCode", pc);

		String requestString = ProtocolJsonParser.genRequest(this.getClass(),
				map);
		Logger.debug(TAG, "Extend license by AK request is send!");
		return requestString;
	}

	@Override
	public String processResponseBody(String jsonBody)
			throws ResponseDecodingException, ServiceErrorException {
		ProtocolJsonParser.ExtendLicenseByAKResponse extendLicenseByAKResponse =
			ProtocolJsonParser.parseResponse(ProtocolJsonParser.ExtendLicenseByAKResponse.class,
					jsonBody);
		String responseCode = extendLicenseByAKResponse.responseCode;
		// Any code other than "0" takes the error path.
		if (!responseCode.equals("0")) {
			// Error
			Logger.warn(TAG, "Extend license by AK error! "
					+ responseCode + " "
					+ extendLicenseByAKResponse.responseError);
			int errorCode = Integer.parseInt(responseCode);
			// 95000507 is the only error code that does not throw. It returns the code without
			// saving data, calling onSuccess or deleting the job.
			if (errorCode != 95000507) {
				throw new ServiceErrorException(errorCode);
			}
			return responseCode;
		}
		// Successful
		String status = "0";
		if (extendLicenseByAKResponse.LicenseStatus !=null) {
		status = extendLicenseByAKResponse.LicenseStatus;
		}
		NetworkJobManager.LicenseInformation licenseInformation =
			new NetworkJobManager.LicenseInformation(status,
					extendLicenseByAKResponse.BizType,
					extendLicenseByAKResponse.ExpireDate,
					extendLicenseByAKResponse.AutoRenew);	// Set local status
		serviceDelegate.prefHelper.setLicenseStatus(licenseInformation);
		serviceDelegate.prefHelper.setAuthKey(extendLicenseByAKResponse.AuthKey);
		serviceDelegate.prefHelper.setHashedAccount(extendLicenseByAKResponse.AccountID);
		serviceDelegate.prefHelper.setAccount(extendLicenseByAKResponse.Email);
		serviceDelegate.prefHelper.setIsTranserable(extendLicenseByAKResponse.IsTransferable);
		serviceDelegate.prefHelper.updateAuthKey(extendLicenseByAKResponse.AuthKey);
		serviceDelegate.prefHelper.setPID(extendLicenseByAKResponse.UpdatedPID);
		Tracker.updateVid(serviceDelegate.getApplicationContext(), extendLicenseByAKResponse.UpdatedVID);
		serviceDelegate.prefHelper.setGracePeriodEndDate(extendLicenseByAKResponse.GracePeriodEndDate);
		serviceDelegate.prefHelper.setHaveLDPPremiumService(extendLicenseByAKResponse.PremiumService);
		// The over-seat flag is the only value passed back through the JobResult; every other
		// response field goes to prefHelper or Tracker.
		JobResult<EnterAKResponse> jobResult = new JobResult<EnterAKResponse>();
		EnterAKResponse enterAKResponse = new EnterAKResponse();
		enterAKResponse.isOverSeat = extendLicenseByAKResponse.IsOverSeat;
		jobResult.result = enterAKResponse;
		NetworkJobManager.getInstance(serviceDelegate.getApplicationContext()).startGetLicense(true);
		onSuccess(jobResult);
		// The job is removed from the store only on this success path, because every error path
		// returns or throws before this point.
		serviceDelegate.jobStore.deleteJob(jobID);
		Logger.debug(TAG, "finished extend license by AK");
		return responseCode;
	}

}
