/*
 * Signs in through the GetAuthKey endpoint with an account and password, and treats an account
 * that ServiceUtil.isFakeAccount recognises as a generated device login. For such a login, the
 * constructor regenerates the account and password from the stored uid and pid and clears both
 * intent actions. Request generation then refuses with ServiceErrorException(1010) once the job
 * manager reports a login. Account, password and project code are posted, and on code "0" the auth
 * key, account id and account are stored. The job then either chains a
 * RegisterWithExistAccountRequest or is deleted.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;
import strings.StringUtils2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;

public class GetAuthKeyRequest extends HTTPPostJob {

	
	public static final String TAG = ServiceConfig.makeLogTag(GetAuthKeyRequest.class);
	
	private String account;
	private String password;
	private boolean loginPurpose = true;
	/**
	 * isFakeLogin can only become true when the service reference is live, because isFakeAccount
	 * is consulted only inside that branch.
	 */
	private boolean isFakeLogin = false;
	
	
	public GetAuthKeyRequest(Boolean retryWhenPossible, String account, String password, Boolean loginPurpose, String jobKey) {
		super(
				retryWhenPossible, 
				!retryWhenPossible,
				true,
				"com.pelsavio.tmmssuite.start.GetAuthKeyRequest",
				"com.pelsavio.tmmssuite.GetAuthKeyRequest.succ",
				"com.pelsavio.tmmssuite.GetAuthKeyRequest.erro",
				ServiceConfig.HTTP_UNI_URL+"GetAuthKey", jobKey
				);
		this.account = account;
		this.password = password;
		this.loginPurpose = loginPurpose;
		this.recoverableErrorSet = ServiceConfig.EC_RECOVERABLE_ERROR_SET;
		this.delegateList.add(new ExclusiveJobDelegate());
		NetworkCommunicationService service = NetworkCommunicationService.mContext.get();
		if (service != null) {
			this.isFakeLogin = ServiceUtil.isFakeAccount(this.account);
			this.delegateList.add(new CheckPidAndVidDelegate(service.getApplicationContext()));
			this.delegateList.add(new CheckPremiumServiceDelegate(service.getApplicationContext()));
		}
		// Clearing both actions means a chained registration job also gets null actions, since
		// processResponseBody copies them from this job.
		if (this.isFakeLogin){
			Logger2.log(TAG,"Now is fake sign in");
			// isFakeLogin is true only if the service was non-null above, so this inner test
			// passes whenever it is reached.
			if (service!= null){
				this.account = ServiceUtil.genFakeAccount(service.prefHelper.uid(), service.prefHelper.pid());
				this.password = ServiceUtil.genFakePassword(service.prefHelper.uid());
			}
			this.onErrorIntentAction = null;
			this.onSuccessIntentAction = null;
		}
		
	}
	
	
	@Override
	public String genRequestString() throws JSONException, ServiceErrorException {
		// Only generated logins are blocked by an existing sign-in. A request with a real account
		// is sent even when a login is already active.
		if (this.isFakeLogin && NetworkJobManager.getInstance(this.serviceDelegate.getApplicationContext()).isLogin()){
			Logger2.d(TAG,"already sign in with account, no need to fake sign in!");
			throw new ServiceErrorException(1010);
		}
		
		ServiceUtil.beforeSignIn();
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Account", this.account);
		map.put("Password", this.password);
		map.put("ProjectCode", this.getProjectCode());
		
		String request =  ProtocolJsonParser.genRequest(GetAuthKeyRequest.class, map);
		return request;
	}

	@Override
	public String processResponseBody(String responseBody) throws JSONException, ResponseDecodingException, ServiceErrorException,
			UnsupportedEncodingException, IOException {
		ProtocolJsonParser.GetAuthKeyResponse response = ProtocolJsonParser.parseResponse(ProtocolJsonParser.GetAuthKeyResponse.class, responseBody);
		String responseCode = response.responseCode;
		if (responseCode.equals("0")) {
			this.storeAuthKey(this.loginPurpose, response.AuthKey);
			this.storeAccountId(this.loginPurpose, response.AccountID);
			// For a generated login, the stored account is the regenerated value, not the caller's
			// argument.
			this.storeAccount(this.loginPurpose, this.account);
			Logger2.log(TAG, "job " + this.jobID + " for login " + this.loginPurpose);
			
				if (this.loginPurpose && !this.serviceDelegate.jobStore.isCancelJob(this.jobID)){
					RegisterWithExistAccountRequest job = new RegisterWithExistAccountRequest(false,true,this.jobID);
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
