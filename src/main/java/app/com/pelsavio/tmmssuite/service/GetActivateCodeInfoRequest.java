/*
 * Asks the server for details about an activation code tied to the stored account.
 * genRequestString first requires a stored auth key and account ID, failing with 1010 if either is
 * missing. It then sends the code with device, version and Google account fields.
 * processResponseBody turns a "0" reply into an ActivateCodeInfo, reports it and deletes the job.
 * Any other reply becomes a ServiceErrorException, except code 95000507.
 */
package com.pelsavio.tmmssuite.service;

import app.browserhistory.MpaNetworkUtils;
import app.log.Logger2;

import com.pelsavio.tmmssuite.service.NetworkJobManager.ActivateCodeInfo;
import com.pelsavio.tmmssuite.service.ProtocolJsonParser.GetActivateCodeInfoResponse;

import java.util.HashMap;

import org.json.JSONException;

public class GetActivateCodeInfoRequest extends UniAPI {
	public final static String TAG = ServiceConfig.makeLogTag(GetActivateCodeInfoRequest.class);
	
	private String activateCode;
	public GetActivateCodeInfoRequest(
			Boolean is_auto_creden, String activateCode, String jobID
	){
		super(is_auto_creden, 
			!is_auto_creden, 
			true, 
			"com.pelsavio.tmmssuite.start.GetActivateCodeInfoRequest", 
			"com.pelsavio.tmmssuite.GetActivateCodeInfoRequest.succ", 
			"com.pelsavio.tmmssuite.GetActivateCodeInfoRequest.erro", 
			ServiceConfig.HTTP_UNI_URL + "GetActivateCodeInfo",
			jobID
		);
		this.activateCode = activateCode;
	}
	
	
	@Override
	public String genRequestString() throws JSONException,ServiceErrorException {
		// Get authKey
		String authKey = serviceDelegate.prefHelper.authKey();

		// Get account ID
		String accountID = serviceDelegate.prefHelper.hashedAccount();

		// authKey and accountID must be non-null, and if either is empty nothing is sent and error
		// 1010 is thrown.
		if (authKey.equals("") || accountID.equals("")) {
			Logger2.error(TAG, "No authKey or accountID to get activate code info!");
			throw new ServiceErrorException(1010);
		}
		
		HashMap<String, String> genRequestMap = new HashMap<String, String>();
		genRequestMap.put("AuthKey", authKey);
		genRequestMap.put("AccountID", accountID);
		genRequestMap.put("PID", serviceDelegate.prefHelper.pid());
		genRequestMap.put("VID", ServiceConfig.getVID(serviceDelegate));
		genRequestMap.put("UniqueID", serviceDelegate.prefHelper.uid());
		genRequestMap.put("APPVER", MpaNetworkUtils.getVersionName());
		genRequestMap.put("ActivateCode", activateCode);
		// IAPAccount comes from getGoogleAccount, inherited from UniAPI.
		genRequestMap.put("IAPAccount", getGoogleAccount());
		genRequestMap.put("ProjectCode", getProjectCode());
		String body_string = ProtocolJsonParser.genRequest(this.getClass(), genRequestMap);
		Logger2.info(TAG, "Get Activate Code Info request is sending!");
		return body_string;
	}

	@Override
	public String processResponseBody(String responseBody) throws ResponseDecodingException, ServiceErrorException {
		GetActivateCodeInfoResponse mGetActivateCodeInfo = ProtocolJsonParser
				.parseResponse(GetActivateCodeInfoResponse.class,responseBody);
		String respStatus = mGetActivateCodeInfo.responseCode;
		
		Logger2.info(TAG, "Get Activate Code Info response " + mGetActivateCodeInfo.toString());
		// The code is compared as text, so only exactly "0" succeeds. "00" or " 0" go to the error
		// path.
		if (respStatus.equals("0")) {
			// The five fields of the reply are copied in order into the result; nothing is written
			// to preferences.
			ActivateCodeInfo activateCodeInfo = new ActivateCodeInfo(mGetActivateCodeInfo.IsUsed, 
					mGetActivateCodeInfo.IsOverSeat, mGetActivateCodeInfo.ActivateCodeAccount, 
					mGetActivateCodeInfo.ActivateCodeType, mGetActivateCodeInfo.ActivateCodeChannel);
			// send success result
			JobResult<ActivateCodeInfo> mJobRes = new JobResult<NetworkJobManager.ActivateCodeInfo>();
			mJobRes.result = activateCodeInfo;
			onSuccess(mJobRes);
			// delete job from db
			serviceDelegate.jobStore.deleteJob(jobID);
			
			Logger2.info(TAG, "finished Get Activate Code Info");
			return respStatus;
		} 
		
		int mErrCode = com.google.android.gms.measurement.internal.a_2.b(
				new StringBuilder("Get Activate Code Info error! ").append(respStatus).append(" "),
				mGetActivateCodeInfo.responseError, TAG, respStatus);
		// When the code is 95000507, respStatus is returned without a success report and the job
		// is not deleted. Any other code is thrown as a ServiceErrorException.
		if (mErrCode != 95000507) {
			throw new ServiceErrorException(mErrCode);
		}
		
		return respStatus;
	}
}
