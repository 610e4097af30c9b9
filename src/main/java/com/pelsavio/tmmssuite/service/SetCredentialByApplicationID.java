/*
 * Sends the chosen credential ID with a fixed application ID as a JSON PUT to the
 * account.credentials.choice endpoint, with the start, success and error actions passed to
 * OmegaPutAPI. genRequestString builds the body and passes it to customizeHeader.
 * processResponseBody removes the stored job and only logs the reply.
 */
package com.pelsavio.tmmssuite.service;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import debug.DebugLog;
import strings.StringUtils2;

public class SetCredentialByApplicationID extends OmegaPutAPI{
	private String Credential;
	public static final String TAG = ServiceConfig.makeLogTag(SetCredentialByApplicationID.class);
	
	public SetCredentialByApplicationID (Boolean mustbeRealAccount,String credential, String jobID) {
		super(mustbeRealAccount,
			  !mustbeRealAccount, 
			  true,
			  "com.pelsavio.tmmssuite.start.SetCredentialByApplicationID", 
			  "com.pelsavio.tmmssuite.SetCredentialByApplicationID.succ", 
			  "com.pelsavio.tmmssuite.SetCredentialByApplicationID.erro",
			  StringUtils2.appendUrl(new StringBuilder(), 
					  				 ServiceConfig.HTTP_OMEGA_URL, "account.credentials.choice"),
			  jobID);
		this.Credential = credential;
		// Recoverable error codes come from the shared ServiceConfig set rather than a
		// job-specific one.
		recoverableErrorSet = ServiceConfig.EC_RECOVERABLE_ERROR_SET;
	}
	
	
	@Override
	public String genRequestString() throws JSONException,
			ServiceErrorException {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("credential_id", this.Credential);
		paramMap.put("application_id", "P_TMMS");
		JSONObject  json =  new JSONObject(paramMap);
		String requestString = json.toString();
		// Called after serialisation so the header is customised from the exact body that is
		// returned for sending.
		customizeHeader(requestString);
		DebugLog.debug("SetCredentialByApplicationID requestString is ", requestString, TAG);
		return requestString;
	}

	@Override
	public String processResponseBody(String responseBody)
			throws JSONException, ResponseDecodingException,
			ServiceErrorException, IOException {
		
		// The job is deleted whatever the body holds, and null is returned because no result is
		// taken from the reply.
		serviceDelegate.jobStore.deleteJob(jobID);
		DebugLog.debug("SetCredentialByApplicationID responseBody is ", responseBody, TAG);

    	return null;
	}

}
