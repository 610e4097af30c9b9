/*
 * Serves as the base for Omega license-server jobs. The constructor installs the Omega
 * recoverable-error set and an exclusive-job delegate, and stamps a transaction header when the
 * service context is still available. Subclasses call getAndCheckParameters while building the
 * request, which fills authKey, accountId and isFA from the license store. They call
 * handleOmegaError on a non-zero result code, which reports some codes to MUP using those same
 * fields and always ends by throwing.
 */
package com.pelsavio.tmmssuite.service.mup;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.androidmup.MupAgent;
import com.pelsavio.androidmup.MupNotInstalledException;
import com.pelsavio.tmmssuite.consumer.mup.AccountType;
import com.pelsavio.tmmssuite.consumer.mup.MupLicenseStore;
import com.pelsavio.tmmssuite.service.ExclusiveJobDelegate;
import com.pelsavio.tmmssuite.service.HTTPPostJob;
import com.pelsavio.tmmssuite.service.MUPPreferenceHelper;
import com.pelsavio.tmmssuite.service.NetworkCommunicationService;
import com.pelsavio.tmmssuite.service.ServiceConfig;
import com.pelsavio.tmmssuite.service.ServiceErrorException;
import com.pelsavio.tmmssuite.service.ServiceUtil;

import java.util.HashMap;

public abstract class OmegaAPI extends HTTPPostJob {
	/**
	 * Stays true until getAndCheckParameters reads the account type.
	 */
	protected boolean isFA = true;
	/**
	 * authKey and accountId stay empty until getAndCheckParameters runs, and handleOmegaError
	 * sends whatever they hold.
	 */
	protected String authKey = "";
	protected String accountId = "";

	public OmegaAPI(Boolean isPersistent, Boolean isExclusive,
			Boolean isSilent, String startJobIntentAction,
			String onSuccessIntentAction, String onErrorIntentAction,
			String url, String startTime) {

		super(isPersistent, isExclusive, isSilent, startJobIntentAction,
				onSuccessIntentAction, onErrorIntentAction, url, startTime);

		this.recoverableErrorSet = ServiceConfig.OMEGA_RECOVERALBE_ERROR_SET;
		this.exctuionDelegateList.add(new ExclusiveJobDelegate());
		
		// If the context is gone, the request is sent without the transaction header instead of
		// failing.
		Context context = (Context) NetworkCommunicationService.mContext.get();
		if (context != null) {
			request.setHeader("UniService-TransactionID", ServiceUtil.getOMEGARequestHeader(context));
		}
		else {
			Log.d(TAG, "Error, context is null");
		}
	}

	protected HashMap getAndCheckParameters() throws ServiceErrorException {
		HashMap params = MupLicenseStore.getLicenseParams();
		authKey = (String) params.get("AuthKey");
		accountId = (String) params.get("AccountID");
		if (TextUtils.isEmpty(authKey) || TextUtils.isEmpty(accountId)) {
			Log.e(TAG, "No authKey or accountID to check mup license!");
			// Code 1010 stops the job before any request is built when either credential is
			// missing or empty.
			throw new ServiceErrorException(1010);
		}
		// isFA is true only when AccountType is exactly the string "0".
		isFA = ((String) params.get("AccountType")).equals("0");
		return params;
	}

	protected void handleOmegaError(String error) throws ServiceErrorException {
		// Each of these five codes notifies MUP with the account ID, the auth key and the code.
		if (error.equals("MU000009") || error.equals("MU000010") || error.equals("MU001005") || error.equals("MU001041") || error.equals("MU001042")) {
			HashMap params = new HashMap();
			params.put("AccountID", accountId);
			params.put("AuthKey", authKey);
			params.put("ErrorCode", error);
			if(error.equals("MU001041")) {
				params.put("Account", MupLicenseStore.getAccount());
			}
			try {
				// A missing MUP install is only logged, and error handling goes on to the
				// preference update and the final throw.
				MupAgent.notifyMupServerError(params);
			} catch (MupNotInstalledException e) {
				e.printStackTrace();
			}
			
			//inform MUP to renew authkey, FA won't set error code in MUP setting.
			if(error.equals("MU000009") && MupLicenseStore.getAccountType() == AccountType.FA)
				Log.d(TAG, "authkey expired in FA, just notify MUP renew");
			else 
				MUPPreferenceHelper.getInstance(serviceDelegate.getApplicationContext()).setAuthkeyErrorCode(error);
		}
		else if (error.equals("MU001047")) { //already detached.
			// Only personal accounts notify MUP here, and that notice carries no auth key.
			if(MupLicenseStore.getAccountType() == AccountType.PA) {
				Log.d(TAG, "notifiy MUP personal account detached error");
				HashMap params = new HashMap();
				params.put("AccountID", accountId);
				params.put("ErrorCode", error);
				try {
					MupAgent.notifyMupServerError(params);
				} catch (MupNotInstalledException e) {
					e.printStackTrace();
				}
			}
			else {
				Log.w(TAG, "ingore personal account detached error as in FA");
			}
		}else if (error.equals("MU001050")) {
			MUPPreferenceHelper.getInstance(serviceDelegate).setSeatDisabled(true);
		}
		
		// Every branch falls through to this point, so the method never returns normally. The text
		// code is mapped to a numeric one for the exception.
		int eid = ServiceUtil.extractMupErrorCode(error);
		throw new ServiceErrorException(eid);
	}
}
