/*
 * Sends a SyncCypherInfo request to the Omega server and stores the hashed password and super key
 * it returns. The start intent action picks both the success and error broadcasts and the sync
 * reason: 1 for a sync-info start, 2 for a super-key change, and 3 for anything else. On result
 * code "0" the new values are saved, MUP is told when the password hash changed, and the super key
 * becomes the job result. Any other code goes to handleOmegaError.
 */
package com.pelsavio.tmmssuite.service.mup;

import android.util.Log;

import com.pelsavio.androidmup.MupAgent;
import com.pelsavio.androidmup.MupNotInstalledException;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.mup.MupLicenseStore;
import com.pelsavio.tmmssuite.email.EmailListHelper;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.ProtocolJsonParser;
import com.pelsavio.tmmssuite.service.ResponseDecodingException;
import com.pelsavio.tmmssuite.service.ServiceConfig;
import com.pelsavio.tmmssuite.service.ServiceErrorException;
import com.pelsavio.tmmssuite.util.GuidUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SyncCypherInfoRequest extends OmegaAPI {
	public static final String TAG = ServiceConfig
			.makeLogTag(SyncCypherInfoRequest.class);
	/**
	 * Defaults to background sync ("3") and is reset from the start action each time the request
	 * is built.
	 */
	private String syncReason = "3";

	public SyncCypherInfoRequest(Boolean isExclusive,
			String startJobIntentAction, String startTime) {
		// The first argument becomes both the persistence flag and, negated, the exclusivity flag,
		// so a job is persistent or exclusive but never both.
		super(isExclusive, !isExclusive, true, startJobIntentAction,
				getAction(startJobIntentAction, true),
				getAction(startJobIntentAction, false),
				ServiceConfig.HTTP_OMEGA_SERVER + "SyncCypherInfo", startTime);
	}
	
	// get the on success/error intent action string.
	private static String getAction(String jobIntentAction, boolean success) {
		String broadcast;
		// An action such as start4syncinfo maps to SyncPasswordRequest broadcasts, and
		// start4changesuperkey maps to ChangeSuperKeyRequest. Any other action, null excepted,
		// falls back to RetrieveSuperKeyRequest.
		if (jobIntentAction.equals("com.pelsavio.mup.start4syncinfo.SyncCypherInfoRequest")) {
			broadcast = success ? "com.pelsavio.tmmssuite.SyncPasswordRequest.succ" : "com.pelsavio.tmmssuite.SyncPasswordRequest.erro";
		} else if (jobIntentAction.equals("com.pelsavio.mup.start4changesuperkey.SyncCypherInfoRequest")) {
			broadcast = success ? "com.pelsavio.tmmssuite.ChangeSuperKeyRequest.succ" : "com.pelsavio.tmmssuite.ChangeSuperKeyRequest.erro";
		} else {
			broadcast = success ? "com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.succ" : "com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.erro";
		}
		return broadcast;
	}

	@Override
	public String genRequestString() throws ServiceErrorException,
			JSONException {
		// Throws 1010 when the auth key or account ID is missing, and sets the fields put into the
		// request below.
		HashMap map = getAndCheckParameters();
		ensureRealAccountMode(false);
			
		Map requestParams = new HashMap();
		requestParams.put("AccountID", accountId);
		requestParams.put("AuthKey", authKey);
		requestParams.put("ProjectCode", map.get("ProjectCode"));
		requestParams.put("PackageKey", map.get("PackageKey"));
		requestParams.put("HiddenSN", map.get("HiddenSN"));
		requestParams.put("GUID", GuidUtil.getGuid(serviceDelegate.getApplicationContext()));
		requestParams.put("PID", map.get("PID"));
		requestParams.put("Locale", serviceDelegate.prefHelper.locale());

		// These branches test the same action strings as getAction, so reason 3 always goes with
		// the RetrieveSuperKeyRequest broadcasts.
		if (this.startJobIntentAction
				.equals("com.pelsavio.mup.start4syncinfo.SyncCypherInfoRequest")) {
			// sync reason 1:get cypher info
			syncReason = "1";
		} else if (this.startJobIntentAction
				.equals("com.pelsavio.mup.start4changesuperkey.SyncCypherInfoRequest")) {
			// sync reason 2:update cypher info
			syncReason = "2";
		}
		// else sync reason 3: normal sync at service background

		requestParams.put("SyncReason", syncReason);
		// Only the background sync sends the product name and the device's email list.
		if (syncReason.equals("3")) {
			requestParams.put("ProductName", serviceDelegate.getString(R.string.summary_version));
			EmailListHelper helper = new EmailListHelper(serviceDelegate.getApplicationContext());
			String emailList = helper.getEmailList();
			requestParams.put("EmailList", emailList);
		}
		String ret = ProtocolJsonParser.genRequest(this.getClass(), requestParams);
		Log.d(TAG, "Sync cypher info request is send!");

		return ret;
	}

	@Override
	public String processResponseBody(String responseBody)
			throws ResponseDecodingException, ServiceErrorException {
		ProtocolJson.SyncCypherInfoResponse response = (ProtocolJson.SyncCypherInfoResponse) ProtocolJsonParser
				.parseResponse(
						ProtocolJson.SyncCypherInfoResponse.class,
						responseBody);
		String result = response.responseCode;
		Log.d(TAG, "Sync cypher info response " + response.toString());
		
		// "0" is the only success code.
		if (result.equals("0")) {
			// MUP is told only when the server's hash differs from the stored one. A null Password
			// from the server counts as a difference.
			if (!serviceDelegate.prefHelper.hashedPassword().equals(
					response.Password)) {
				HashMap parameters = new HashMap();
				parameters.put("AccountID", MupLicenseStore.getAccountId());
				parameters.put("HashedPwd", response.Password);
				parameters.put("SuperKey", response.SuperKey);
				try {
					MupAgent.sendChangedPasswordInfo(parameters);
				} catch (MupNotInstalledException e) {
					e.printStackTrace();
				}
			}
			// Both values are stored whether or not the password changed, so the super key is
			// always refreshed.
			serviceDelegate.prefHelper.setHashedPassword(response.Password);
			serviceDelegate.prefHelper.setSuperKey(response.SuperKey);

			JobResult jobResult = new JobResult();
			// The super key is handed to success listeners as the job result.
			jobResult.result = response.SuperKey;
			this.onSuccess(jobResult);
			serviceDelegate.jobStore.deleteJob(jobID);
			Log.d(TAG, "finished sync cypher info");

		} else {
			Log.e(TAG, "Sync cypher info error! " + result + " "
					+ response.responseError);
			// handleOmegaError always throws, so the return below is reached only with "0".
			handleOmegaError(result);
		}
		return result;
	}

}
