/*
 * Gets an Omega access token and then carries the same job on to a follow-up request chosen by
 * purpose. All five constructors target the same endpoint with the same intent actions, and they
 * differ only in which of account, password, isLogin, token and querySuccessIntent they fill.
 * genRequestString sends the app key and the decrypted app secret along with a request id stamped
 * with the time. processResponseBody stores the returned token pair in static ServiceUtil fields.
 * Unless the job was cancelled, it then starts CreateCredentialRequest,
 * QueryCredentialWithClientToken or SetCredentialByApplicationID. A reply that lacks either token
 * throws ServiceErrorException(0).
 */
package com.pelsavio.tmmssuite.service;

import debug.DebugLog;
import app.log.Logger2;

import com.pelsavio.tmmssuite.encrypt.TmEncrypt;
import com.pelsavio.tmmssuite.service.ProtocolJsonParser.GenerateAccessTokenResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateAccessTokenRequest extends OmegaPostAPI {
															
	public final static String TAG = ServiceConfig.makeLogTag(GenerateAccessTokenRequest.class);
	/**
	 * purpose must be non-null and picks the follow-up request. account, password and isLogin are
	 * read only in the CreateCredentialRequest branch, and token only in the other two branches.
	 */
	private String purpose = null;
	private String account = null;
	private String password = null;
	private Boolean isLogin;
	private String token = null;
	/**
	 * Becomes the success action of a follow-up QueryCredentialWithClientToken; only the last
	 * constructor replaces this default.
	 */
	private String querySuccessIntent = "com.pelsavio.tmmssuite.QueryCredentialWithClientToken.succ";
	
	public GenerateAccessTokenRequest(Boolean is_auto_creden, String purpose, String jobID)
	{
		super(is_auto_creden, 
        	!is_auto_creden, 
        	true, 
        	"com.pelsavio.tmmssuite.start.GenerateAccessTokenRequest",
        	"com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ", 
        	"com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro", 
        	ServiceConfig.HTTP_OMEGA_URL + "api_auth.access_token",
        	jobID);
		
		// Every constructor except the one that takes isLogin as an argument sets isLogin to true.
		isLogin = true;
		recoverableErrorSet = ServiceConfig.EC_RECOVERABLE_ERROR_SET;

		this.purpose = purpose;
	}
	
	/**
	 * The only constructor where the caller supplies isLogin, which is passed unchanged to
	 * CreateCredentialRequest.
	 */
	public GenerateAccessTokenRequest(Boolean is_auto_creden, String purpose, String account, String password, Boolean isLogin, String jobID)
	{
		super(is_auto_creden, 
        	!is_auto_creden, 
        	true, 
        	"com.pelsavio.tmmssuite.start.GenerateAccessTokenRequest",
        	"com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ", 
        	"com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro", 
        	ServiceConfig.HTTP_OMEGA_URL + "api_auth.access_token",
        	jobID);
		
		recoverableErrorSet = ServiceConfig.EC_RECOVERABLE_ERROR_SET;

		this.purpose = purpose;
		this.account = account;
		this.password = password;
		this.isLogin = isLogin;
	}
	
	public GenerateAccessTokenRequest(Boolean is_auto_creden, String purpose, String account, String password, String token, String jobID)
	{
		super(is_auto_creden, 
        	!is_auto_creden, 
        	true, 
        	"com.pelsavio.tmmssuite.start.GenerateAccessTokenRequest",
        	"com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ", 
        	"com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro", 
        	ServiceConfig.HTTP_OMEGA_URL + "api_auth.access_token",
        	jobID);
		
		isLogin = true;
		recoverableErrorSet = ServiceConfig.EC_RECOVERABLE_ERROR_SET;

		this.purpose = purpose;
		this.account = account;
		this.password = password;
		this.token = token;
	}

	public GenerateAccessTokenRequest(Boolean is_auto_creden, String purpose, String token, String jobID)
	{
		super(is_auto_creden, 
        	!is_auto_creden, 
        	true, 
        	"com.pelsavio.tmmssuite.start.GenerateAccessTokenRequest",
        	"com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ", 
        	"com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro", 
        	ServiceConfig.HTTP_OMEGA_URL + "api_auth.access_token",
        	jobID);
		
		isLogin = true;
		recoverableErrorSet = ServiceConfig.EC_RECOVERABLE_ERROR_SET;

		this.purpose = purpose;
		this.token = token;
	}
	
	/**
	 * The querySuccessIntent given here replaces the default success action of the follow-up
	 * QueryCredentialWithClientToken.
	 */
	public GenerateAccessTokenRequest(Boolean is_auto_creden, String purpose, String querySuccessIntent, Boolean isLogin, String token, String jobID)
	{
		super(is_auto_creden, 
	        	!is_auto_creden, 
	        	true, 
	        	"com.pelsavio.tmmssuite.start.GenerateAccessTokenRequest",
	        	"com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ", 
	        	"com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro", 
	        	ServiceConfig.HTTP_OMEGA_URL + "api_auth.access_token",
	        	jobID);
		
		this.isLogin = true;
		recoverableErrorSet = ServiceConfig.EC_RECOVERABLE_ERROR_SET;

		this.purpose = purpose;
		this.token = token;
		this.querySuccessIntent = querySuccessIntent;
	}

	@Override
	public String genRequestString() throws JSONException,ServiceErrorException {
		
		HashMap<String,String> params=new HashMap<String,String>();
		// The body has just two keys, and the secret is decrypted through TmEncrypt each time a
		// body is built.
		params.put("app_key", "APP_KEY_PLACEHOLDER");
		params.put("app_secret", TmEncrypt.decryptStr("!CRYPT!20F0A93BD9607609E63126B220CDF9CD57E7F5D0C1C"));
		requestBuilder.b("Content-Type", "application/json;charset=utf-8");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmsssss");
		String date = sdf.format(new Date());
		// The request id is a local-time stamp, a hyphen and jobID. It is written to the debug log
		// and passed to requestBuilder under "omega-request-id".
		String jobId=date + "-" + jobID;
		DebugLog.logValue("omega request id is",jobId,TAG);
		requestBuilder.b("omega-request-id",jobId);
		// The body is built from a HashMap, so the order of its two keys is not fixed.
		JSONObject jsonObj=new JSONObject(params);
		String genRequest = jsonObj.toString();
		// The body holds the app secret, so only its length is logged
		DebugLog.logValue("GenerateAccessTokenRequest length is ", String.valueOf(genRequest.length()),TAG);
		return genRequest;
	}


	@Override
	public String processResponseBody(String responseBody) throws JSONException,
			ResponseDecodingException, ServiceErrorException,
			IOException {
		
		// The body holds the access token and its secret key, so only its length is logged
		DebugLog.logValue("responseBody length is ",String.valueOf(responseBody == null ? 0 : responseBody.length()),TAG);
		GenerateAccessTokenResponse mGenerateAccessTokenResponse = null;

		try {
			// A JSON parse failure is rethrown as ResponseDecodingException and never reaches the
			// token check.
			mGenerateAccessTokenResponse = ProtocolJsonParser.fillSimpleParameters(GenerateAccessTokenResponse.class,responseBody,null);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseDecodingException(e);
		}
		// Both values must be present and non-empty. A reply with only one of them is treated as a
		// failure and throws ServiceErrorException(0).
		if(mGenerateAccessTokenResponse.access_token!=null && !mGenerateAccessTokenResponse.access_token.isEmpty() &&
				mGenerateAccessTokenResponse.token_secret_key!=null && !mGenerateAccessTokenResponse.token_secret_key.isEmpty())
		{
			// These are static fields, so the new pair replaces any earlier one for the whole
			// process. This happens even when the job turns out to be cancelled.
			ServiceUtil.access_token = mGenerateAccessTokenResponse.access_token;
			ServiceUtil.token_secret_key = mGenerateAccessTokenResponse.token_secret_key;
			// For a cancelled job, the token is kept but no follow-up starts and the job is
			// deleted. A purpose that matches no branch starts nothing and leaves the job in
			// place.
			if(!serviceDelegate.jobStore.isCancelJob(jobID)){
				if(purpose.equals("com.pelsavio.tmmssuite.start.CreateCredentialRequest"))
				{
					Logger2.error(TAG, "CreateCredentialRequest");
					CreateCredentialRequest revRequest = new CreateCredentialRequest(false, account, password,
							isLogin, jobID);
					revRequest.onSuccessIntentAction = onSuccessIntentAction;
					revRequest.onErrorIntentAction = onErrorIntentAction;
					revRequest.serviceDelegate = serviceDelegate;
					// The credential follow-up inherits this request's success and error actions
					// and runs through internalExecute, while the other two branches call execute.
					revRequest.internalExecute();
				}
				else if(purpose.equals("com.pelsavio.tmmssuite.start.QueryCredentialWithClientToken"))
				{
					QueryCredentialWithClientToken revRequest = new QueryCredentialWithClientToken(false, token, jobID);
					revRequest.onSuccessIntentAction = querySuccessIntent;
					revRequest.onErrorIntentAction = onErrorIntentAction;
					revRequest.serviceDelegate = serviceDelegate;
					revRequest.execute();
				}
				else if(purpose.equals("com.pelsavio.tmmssuite.start.SetCredentialByApplicationID"))
				{
					// No intent actions are copied here, so SetCredentialByApplicationID reports
					// through its own.
					SetCredentialByApplicationID revRequest = new SetCredentialByApplicationID(false, token, jobID);
					revRequest.serviceDelegate = serviceDelegate;
					revRequest.execute();
				}
			}else
				serviceDelegate.jobStore.deleteJob(jobID);
		}else
		{
			Logger2.error(TAG, "GenerateAccessToken error! ");
			throw new ServiceErrorException(0);
		}
		// A successful reply always returns null; the outcome reaches callers through the
		// follow-up request.
		return null;
	}
}
