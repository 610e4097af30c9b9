/*
 * Posts a credential and the project code to the GetAuthKeyByCredential endpoint, and on response
 * code "0" stores the returned auth key, account id and consumer account id. If the job was built
 * with isLogin and the job store has not cancelled it, a RegisterWithExistAccountRequest that
 * reuses this job's id, success and error actions and service delegate is created and run at once.
 * Otherwise the job is deleted from the store. Both success paths then call
 * startRegisterToGCM(false), and any other response code becomes a ServiceErrorException.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;
import strings.StringUtils2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;

/*
 * Requests an authentication key for the given credential and, when used for
 * login, continues with registering the existing account.
 **/
public class GetAuthKeyByCredentialRequest extends HTTPPostJob{
	public static final String TAG = ServiceConfig.makeLogTag(GetAuthKeyByCredentialRequest.class);
	
	private String credential;
	private Boolean isLogin;
	
	/**
	 * mainUi only chooses which pair of success and error action names goes to the superclass. The
	 * credential and isLogin flag are kept for the request and response steps.
	 */
	public GetAuthKeyByCredentialRequest(Boolean retryWhenPossible, String credetial, Boolean mainUi, Boolean isLogin, String jobKey) {
		super(
				retryWhenPossible, 
				!retryWhenPossible,
				true,
				"com.pelsavio.start.GetAuthKeyByCredentialRequest",
				mainUi?"com.pelsavio.GetAuthKeyByCredentialMainUiRequest.succ":"com.pelsavio.GetAuthKeyByCredentialRequest.succ",
				mainUi?"com.pelsavio.GetAuthKeyByCredentialMainUiRequest.erro":"com.pelsavio.GetAuthKeyByCredentialRequest.erro",
				ServiceConfig.HTTP_UNI_URL+"GetAuthKeyByCredential", jobKey
				);
		this.credential = credetial;
		this.isLogin = isLogin;
		this.recoverableErrorSet = ServiceConfig.EC_RECOVERABLE_ERROR_SET;
		this.delegateList.add(new ExclusiveJobDelegate());
		// The two checking delegates are added only when the service's static reference is still
		// live, so without it the job carries just the ExclusiveJobDelegate.
		NetworkCommunicationService service = NetworkCommunicationService.mContext.get();
		if (service != null) {
			this.delegateList.add(new CheckPidAndVidDelegate(service.getApplicationContext()));
			this.delegateList.add(new CheckPremiumServiceDelegate(service.getApplicationContext()));			
		}

	}
	
	@Override
	public String genRequestString() throws JSONException, ServiceErrorException {
		
		ServiceUtil.beforeSignIn();
		
		HashMap<String, String> map = new HashMap<String, String>();
		
		
		map.put("Credential", this.credential);
		map.put("ProjectCode", this.getProjectCode());
		String request =  ProtocolJsonParser.genRequest(GetAuthKeyByCredentialRequest.class, map);
		return request;
	}

	@Override
	public String processResponseBody(String responseBody) throws JSONException, ResponseDecodingException, ServiceErrorException,
			UnsupportedEncodingException, IOException {
		Logger2.log(TAG, "raw response of GetAuthKeyByCredentialRequest is received ." );
		ProtocolJsonParser.GetAuthKeyByCredentialResponse response = ProtocolJsonParser.parseResponse(ProtocolJsonParser.GetAuthKeyByCredentialResponse.class, responseBody);
		String responseCode = response.responseCode;
		if (responseCode.equals("0")) {
			// The auth key and account id are stored with true no matter what isLogin is, unlike
			// the sibling requests in this package, which pass their loginPurpose flag.
			this.storeAuthKey(true, response.AuthKey);
			this.storeAccountId(true, response.AccountID);
			this.storeConsumerAccountId(response.ConsumerAccountID);
			Logger2.log(TAG, "job " + this.jobID + " for login");
			// The cancel check comes first, so a job cancelled while its request was in flight is
			// deleted here instead of chaining into registration.
			if (!this.serviceDelegate.jobStore.isCancelJob(this.jobID) && this.isLogin){
				RegisterWithExistAccountRequest job = new RegisterWithExistAccountRequest(false,true,this.jobID);
				job.onSuccessIntentAction = this.onSuccessIntentAction;
				job.onErrorIntentAction = this.onErrorIntentAction;
				job.serviceDelegate = this.serviceDelegate;
				job.internalExecute();
			}else{
				this.serviceDelegate.jobStore.deleteJob(this.jobID);
			}
			NetworkJobManager.getInstance(this.serviceDelegate.getApplicationContext()).startRegisterToGCM(false);
			return responseCode;
		} else {
			// For a non-zero code, codeOf takes a log message, the response error, the tag and the
			// raw code and returns the integer carried by the thrown exception.
			int errCode=ServiceErrorException.codeOf(StringUtils2.concat("Get Auth error! ", responseCode, " "), response.responseError, TAG,responseCode);
			throw new ServiceErrorException(errCode);
		}
	}

}
