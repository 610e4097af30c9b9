/*
 * Signs in with a generated device account rather than a user one. When the service reference is
 * live, the constructor replaces the passed account and password with values derived from the
 * stored uid and pid. Request generation refuses with ServiceErrorException(1010) if the job
 * manager already reports a login, and otherwise posts account, password and project code. On
 * response code "0" it stores the auth key, account id and account. It then either chains a
 * RegisterWithExistDeviceRequest that shares this job's id and actions or deletes the job, and in
 * both cases calls startRegisterToGCM(false).
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;
import strings.StringUtils2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;

public class GetAuthKeyForDeviceTrialRequest extends HTTPPostJob {

	
	public static final String TAG = ServiceConfig.makeLogTag(GetAuthKeyForDeviceTrialRequest.class);
	
	private String account;
	private String password;
	/**
	 * loginPurpose is passed to every store call and also gates the follow-on registration. When
	 * it is false, the values are stored with that flag and the job is simply deleted.
	 */
	private boolean loginPurpose = true;
	
	
	/**
	 * The Boolean loginPurpose is unboxed into the primitive field, so passing null throws
	 * NullPointerException here.
	 */
	public GetAuthKeyForDeviceTrialRequest(Boolean retryWhenPossible, String account, String password, Boolean loginPurpose, String jobKey) {
		super(
				retryWhenPossible, 
				!retryWhenPossible,
				true,
				"com.pelsavio.start.GetAuthKeyForDeviceTrialRequest",
				"com.pelsavio.GetAuthKeyForDeviceTrialRequest.succ",
				"com.pelsavio.GetAuthKeyForDeviceTrialRequest.erro",
				ServiceConfig.HTTP_UNI_URL+"GetAuthKeyForDeviceTrial", jobKey
				);
		this.account = account;
		this.password = password;
		this.loginPurpose = loginPurpose;
		this.recoverableErrorSet = ServiceConfig.EC_RECOVERABLE_ERROR_SET;
		this.delegateList.add(new ExclusiveJobDelegate());
		NetworkCommunicationService service = NetworkCommunicationService.mContext.get();
		if (service != null) {
			this.delegateList.add(new CheckPidAndVidDelegate(service.getApplicationContext()));
			this.delegateList.add(new CheckPremiumServiceDelegate(service.getApplicationContext()));
			// The account and password arguments are overwritten here, so the generated values are
			// sent whenever the service is available. The caller's arguments are used only when it
			// is not.
			this.account = ServiceUtil.genFakeAccount(service.prefHelper.uid(), service.prefHelper.pid());
			this.password = ServiceUtil.genFakePassword(service.prefHelper.uid());
		}
	}
	
	
	@Override
	public String genRequestString() throws JSONException, ServiceErrorException {
		// The check runs at send time rather than in the constructor, so a real sign-in that
		// completes after this job was queued still stops this one.
		if (NetworkJobManager.getInstance(this.serviceDelegate.getApplicationContext()).isLogin()){
			Logger2.d(TAG,"already sign in with account, no need to fake sign in!");
			throw new ServiceErrorException(1010);
		}
		
		ServiceUtil.beforeSignIn();
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Account", this.account);
		map.put("Password", this.password);
		map.put("ProjectCode", this.getProjectCode());
		
		String request =  ProtocolJsonParser.genRequest(GetAuthKeyForDeviceTrialRequest.class, map);
		return request;
	}

	@Override
	public String processResponseBody(String responseBody) throws JSONException, ResponseDecodingException, ServiceErrorException,
			UnsupportedEncodingException, IOException {
		Logger2.log(TAG, "raw response of GetAuthkey is received .");
		ProtocolJsonParser.GetAuthKeyForDeviceTrialResponse response = ProtocolJsonParser.parseResponse(ProtocolJsonParser.GetAuthKeyForDeviceTrialResponse.class, responseBody);
		String responseCode = response.responseCode;
		if (responseCode.equals("0")) {
			this.storeAuthKey(this.loginPurpose, response.AuthKey);
			this.storeAccountId(this.loginPurpose, response.AccountID);
			// When the service was live, this.account is the generated account from the
			// constructor, and that is the value stored.
			this.storeAccount(this.loginPurpose, this.account);
			Logger2.log(TAG, "job " + this.jobID + " for login " + this.loginPurpose);
			// loginPurpose is tested before the cancel flag, so a non-login job is deleted without
			// isCancelJob being consulted.
			if (this.loginPurpose && !this.serviceDelegate.jobStore.isCancelJob(this.jobID)){
				RegisterWithExistDeviceRequest job = new RegisterWithExistDeviceRequest(false,true,this.jobID);
				job.onSuccessIntentAction = this.onSuccessIntentAction;
				job.onErrorIntentAction = this.onErrorIntentAction;
				job.serviceDelegate = this.serviceDelegate;
				job.internalExecute();
			}
			else{
				this.serviceDelegate.jobStore.deleteJob(this.jobID);
			}
			NetworkJobManager.getInstance(this.serviceDelegate.getApplicationContext()).startRegisterToGCM(false);				
			return responseCode;
		} else {
			int errCode=ServiceErrorException.codeOf(StringUtils2.concat("Get Auth error! ", responseCode, " "), response.responseError, TAG,responseCode);
			throw new ServiceErrorException(errCode);
		}	
	}
	
}
