/*
 * Posts the account email, password and a fixed application ID, plus the stored client token when
 * there is one, to the account.credentials endpoint. If the response holds a non-empty
 * credential_id, processResponseBody stores the credential, the consumer account ID and any
 * returned client token. Unless the job was cancelled, it then starts a
 * GetAuthKeyByCredentialRequest that reuses this job's ID, intent actions and service delegate. A
 * response without a credential stores nothing, raises no error and returns null.
 */
package com.pelsavio.tmmssuite.service;

import app.crash2.AccountUtils;

import app.prefs.PrefsHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateCredentialRequest extends OmegaPostAPI {

	public static final String TAG = ServiceConfig.makeLogTag(CreateCredentialRequest.class);
	private String account;
	private String password;
	private Boolean isLogin;

	public CreateCredentialRequest(Boolean realAccountMode, String account, String password,
			Boolean isLogin, String jobID) {
		// The success and error actions use GetAuthKeyRequest names; they are the ones copied onto
		// the chained auth-key request.
		super(realAccountMode, !realAccountMode, true,
				"com.pelsavio.tmmssuite.start.CreateCredentialRequest",
				"com.pelsavio.tmmssuite.GetAuthKeyRequest.succ",
				"com.pelsavio.tmmssuite.GetAuthKeyRequest.erro",
				strings.StringUtils2.concat(new StringBuilder(), ServiceConfig.HTTP_OMEGA_URL,
						"account.credentials"), jobID);
		this.account = account;
		this.password = password;
		this.isLogin = isLogin;
	}

	@Override
	public String genRequestString() throws JSONException, ServiceErrorException {
		Map<String, Object> map = new HashMap();
		map.put("email", account);
		map.put("password", password);
		map.put("application_id", "P_TMMS");
		String clientToken = AccountUtils.getClientToken(serviceDelegate.getApplicationContext());
		// The client_token key is left out entirely when no token is stored.
		if (!clientToken.equals("")) {
			map.put("client_token", clientToken);
		}

		JSONObject jsonObject = ProtocolJsonParser.genJsonObjectFromMap(map);
		String request = jsonObject.toString();

		// customizeHeader receives the exact body string that is returned.
		customizeHeader(request);

		return request;
	}

	@Override
	public String processResponseBody(String resp) throws JSONException, ResponseDecodingException,
			ServiceErrorException, IOException {
		ProtocolJsonParser.CreateCredentialResponse response = null;
		try {
			response = ProtocolJsonParser.fillSimpleParameters(
					ProtocolJsonParser.CreateCredentialResponse.class, resp, null);
		} catch (JSONException jsonE) {
			jsonE.printStackTrace();
			// Malformed JSON is rethrown as ResponseDecodingException, so the parse result below
			// is never null.
			throw new ResponseDecodingException(jsonE);
		}

		if (response.credential_id != null && !response.credential_id.isEmpty()) {
			storeCredential(response.credential_id);
			storeConsumerAccountId(response.consumer_account_id);
			// The same consumer_account_id is stored through both setters.
			storeOriConsumerAccountId(response.consumer_account_id);
			final boolean firstTimeAccess = PrefsHolder.mmkv
					.getBoolean("get_account_success", false);
			// get_account_success is written only while it is still false. Later successes leave
			// it as it is.
			if (!firstTimeAccess) {
				PrefsHolder.mmkv.putBoolean("get_account_success", true);
			}

			if (response.client_token != null) {
				storeClientToken(response.client_token);
			}

			// For a cancelled job, only the job is deleted and no auth-key request follows. The
			// credential stored above is kept.
			if (false == serviceDelegate.jobStore.isCancelJob(jobID)) {
				// after this api return response, we will invoke getAuthKey API
				final GetAuthKeyByCredentialRequest getAuthKeyByCredentialRequest = new GetAuthKeyByCredentialRequest(
						Boolean.FALSE, response.credential_id, Boolean.FALSE, this.isLogin, jobID);
				getAuthKeyByCredentialRequest.onSuccessIntentAction = this.onSuccessIntentAction;
				getAuthKeyByCredentialRequest.onErrorIntentAction = this.onErrorIntentAction;
				getAuthKeyByCredentialRequest.serviceDelegate = this.serviceDelegate;
				// The chained request runs under the same jobID and reports through the actions
				// copied above. Success and error for this job therefore come from the auth-key
				// step.
				getAuthKeyByCredentialRequest.internalExecute();
			} else {
				serviceDelegate.jobStore.deleteJob(jobID);
			}
		}
		return null;
	}
}
