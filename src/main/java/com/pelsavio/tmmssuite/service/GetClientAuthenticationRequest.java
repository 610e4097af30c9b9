/*
 * Obtains a client id and token from the GetClientAuthentication endpoint and uses them to start
 * one of three follow-on jobs, chosen by which constructor built the request. The job-key-only
 * constructor sets type 1, which leads to RetrieveSuperKeyRequest. The email constructor sets type
 * 2, which leads to ExtCheckAccountExistRequest with that email. The full constructor sets type 3,
 * which leads to ExtRegisterWithNewAccountRequest with all the registration fields. The request
 * body is the same for every type, and follow-on jobs are started through the service delegate's
 * storeAndExecuteJob with a start action name and an argument array.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;
import strings.StringUtils2;

import java.util.HashMap;

import org.json.JSONException;

public class GetClientAuthenticationRequest extends UniAPI {
	public static final String TAG = ServiceConfig.makeLogTag(GetClientAuthenticationRequest.class);
	/**
	 * Only the constructors set mRequestType, to 1, 2 or 3. Any other value would make a
	 * successful response start no follow-on job.
	 */
	private int mRequestType;
	private String mEmail;
	private String mPassword;
	private String mFirstName;
	private String mLastName;
	private String mPhone;
	private String mCountryId;
	private String mSubscribeFlag;
	public GetClientAuthenticationRequest(Boolean retryWhenPossible,
			String jobKey) {
		super(
				retryWhenPossible, 
				!retryWhenPossible,
				true,
				"com.pelsavio.tmmssuite.start.GetClientAuthenticationRequest",
				"com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.succ",
				"com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.erro",
				ServiceConfig.HTTP_UNI_URL+"GetClientAuthentication", jobKey
				);
		
		// mEmail is set to an empty string rather than left null, although the type 1 path never
		// passes it on.
		mEmail = "";
		mRequestType = 1;
	}
	
	public GetClientAuthenticationRequest(Boolean retryWhenPossible, String email, String jobKey) {
		super(
				retryWhenPossible, 
				!retryWhenPossible,
				true,
				"com.pelsavio.tmmssuite.start.GetClientAuthenticationRequest",
				"com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.succ",
				"com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.erro",
				ServiceConfig.HTTP_UNI_URL+"GetClientAuthentication", jobKey
				);
		
		// Type 2 leaves the password and other registration fields null, and its follow-on
		// arguments do not include them.
		mRequestType = 2;
		mEmail = email;
	}
	
	public GetClientAuthenticationRequest(Boolean retryWhenPossible,
			String email, String password, String firstName,
			String lastName, String phone, String countryId,
			String subscribeFlag, String jobKey) {
		super(
				retryWhenPossible, 
				!retryWhenPossible,
				true,
				"com.pelsavio.tmmssuite.start.GetClientAuthenticationRequest",
				"com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.succ",
				"com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.erro",
				ServiceConfig.HTTP_UNI_URL+"GetClientAuthentication", jobKey
				);
		mRequestType = 3;
		mEmail = email;
		mPassword = password;
		mFirstName = firstName;
		mLastName = lastName;
		mPhone = phone;
		mCountryId = countryId;
		mSubscribeFlag = subscribeFlag;
	}

	@Override
	public String genRequestString() throws JSONException, ServiceErrorException {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ClientHeader", "CLIENT_HEADER_PLACEHOLDER");
		map.put("ClientPassword", "CLIENT_PASSWORD_PLACEHOLDER");
		map.put("ProjectCode", this.getProjectCode());
		// Unlike the auth key requests, the class handed to genRequest is the runtime class from
		// this.getClass(), not a literal class.
		String request = ProtocolJsonParser.genRequest(this.getClass(), map);
		Logger2.log(TAG, "Get client authentication request is send! ");
		return request;
	}

	@Override
	public String processResponseBody(String responseBody)
			throws ResponseDecodingException, ServiceErrorException {
		Logger2.log(TAG, "ResponseBody for get client authentication is received ");
		ProtocolJsonParser.GetClientAuthenticationResponse response = ProtocolJsonParser.parseResponse(ProtocolJsonParser.GetClientAuthenticationResponse.class, responseBody);

		String responseCode = response.responseCode;
		if (responseCode.equals("0")) {
			if(mRequestType == 1)
			{
				Logger2.log(TAG, "job " + this.jobID + " for retrive super key");
				// Each argument array starts with the retry flag, client id and client token, adds
				// the fields for its type, and ends with this job's id.
				this.serviceDelegate.storeAndExecuteJob("com.pelsavio.tmmssuite.start.RetrieveSuperKeyRequest", new Object[]{this.isRetryWhenPossible, response.ClientAuthentication_ClientID, response.ClientAuthentication_ClientToken, this.jobID});
			}
			else if(mRequestType == 2)
			{
				Logger2.log(TAG, "job " + this.jobID + " for check account exists");
				this.serviceDelegate.storeAndExecuteJob("com.pelsavio.tmmssuite.start.ExtCheckAccountExistRequest", new Object[]{this.isRetryWhenPossible, response.ClientAuthentication_ClientID, response.ClientAuthentication_ClientToken, mEmail, this.jobID});
			}
			else if(mRequestType == 3)
			{
				Logger2.log(TAG, "job " + this.jobID + " for register new account");
				this.serviceDelegate.storeAndExecuteJob("com.pelsavio.tmmssuite.start.ExtRegisterWithNewAccountRequest", new Object[]{this.isRetryWhenPossible, response.ClientAuthentication_ClientID, response.ClientAuthentication_ClientToken, mEmail, mPassword, mFirstName, mLastName, mPhone, mCountryId, mSubscribeFlag, this.jobID});
			}
		} else {
			int errCode = ServiceErrorException.codeOf(StringUtils2.concat("Get client authentication error! ", responseCode, " "), response.responseError, TAG,responseCode);
			// Code 95000507 is not thrown. The method falls through, starts no follow-on job and
			// returns the raw response code.
			if(errCode != 95000507)
			{
				throw new ServiceErrorException(errCode);
			}
		}
		// On success, the code "0" is returned only after the chosen follow-on job has been handed
		// to storeAndExecuteJob.
		return responseCode;
	}
}
