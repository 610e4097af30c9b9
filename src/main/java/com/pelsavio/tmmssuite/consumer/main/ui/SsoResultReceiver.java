/*
 * Receives the broadcast results that drive SsoLoginActivity through login. An auth-key success
 * logs the license and chooses the next step from the starting page and license state. It then
 * stores the hashed password and the sign-in flag. An auth-key error maps its code to a dialog or
 * a toast. License-request results end a pending wait, and account-info results fill per-account
 * OIDC state until no queried jobs remain. The state shared with the activity is
 * waitingForLicense, pendingAccountJobs, accountsByJobId and accountStates.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.QueryAccountInfoResponse;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.sso.OIDCState;

import java.util.HashMap;
import java.util.HashSet;

import app.crash2.AppAuthManager;
import app.log.DigestUtil;
import app.log.Logger2;
import app.prefs.PrefsHolder;
import debug.DebugLog;

public final class SsoResultReceiver extends BroadcastReceiver {
	public final SsoLoginActivity activity;

	public SsoResultReceiver(SsoLoginActivity ssoLoginActivity) {
		this.activity = ssoLoginActivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		DebugLog.logJoined("receive action ", action, "SsoLoginUI");
		int noPage = SsoLoginActivity.NO_PAGE;
		SsoLoginActivity activity = this.activity;
		if (action.equals("com.pelsavio.GetAuthKeyByCredentialRequest.succ")) {
			JobResult jobResult = JobResult.getJobResult(intent.getExtras());
			// A missing job result ends handling with no UI change and no password sync.
			if (jobResult != null) {
				// On success the result is a LicenseInformation; for errors the same field holds
				// an Integer code.
				NetworkJobManager.LicenseInformation result = (NetworkJobManager.LicenseInformation) jobResult.result;
				Logger2.logInfo("SsoLoginUI",
						"login sucess:status:" + result.licenseStatus + " ,expireDate:" + result.expireDate
						+ " ,bizType:" + result.bizType + " ,autoRenew:" + result.autoRenew);
				TelemetryCollectionManager.ssoComplete();
				Logger2.logInfo("SsoLoginUI", "from page is " + activity.fromPage);
				int fromPage = activity.fromPage;
				// Pages 107 and 103, and -1, take the extend-by-AK path; every other page checks
				// the license state first.
				if (fromPage != 107 && fromPage != 103 && fromPage != -1) {
					boolean transferable = activity.networkJobManager.isTranserable();
					String tmmsLicense = activity.networkJobManager.availableTMMSLicense();
					String tiLicense = activity.networkJobManager.aviableTiLicense();
					Logger2.logInfo("SsoLoginUI",
							"isTransferable: " + transferable + ", AvailableTMMSLicense: " + tmmsLicense
							+ ", AvailableTiLicense: " + tiLicense);
					Logger2.logInfo("SsoLoginUI", "Dismiss IAP notification now");
					// A full license needs no transfer: the user sees a toast, goes straight to
					// the main entry, and the login screen finishes.
					if (activity.networkJobManager.isFullLicense()) {
						Logger2.logInfo("SsoLoginUI", "this account has full license, go to main UI direclty");
						Toast.makeText(activity.getApplicationContext(), activity.getString(2131888474), Toast.LENGTH_LONG).show();
						TelemetryCollectionManager.activationLogin();
						activity.startActivity(new Intent(activity, TmmsSuiteComMainEntry.class));
						activity.telemetryPending = false;
						activity.finish();
					} else {
						int currentPage;
						// Transfer is considered only when the license is transferable and the
						// login did not start from page 112 or 113; otherwise the user is sent
						// back to the starting page.
						if (transferable && (currentPage = activity.fromPage) != 112 && currentPage != 113) {
							if (transferable) {
								// With neither a TMMS nor a TI license available, progress is
								// dismissed and dialog 1020 is shown; otherwise registration
								// reuses an existing license.
								if (TextUtils.isEmpty(tmmsLicense) && TextUtils.isEmpty(tiLicense)) {
									activity.dismissProgress();
									Logger2.logInfo("SsoLoginUI", "Login -> show AVAILABLE_LICENSE_POPUP");
									activity.showDialog(1020);
								} else {
									boolean noTmmsLicense = TextUtils.isEmpty(tmmsLicense);
									Logger2.logInfo("SsoLoginUI", "Login: have AvailableTMMSLicense");
									// The third argument tells registration whether the TMMS
									// license string was empty.
									activity.networkJobManager.startRegisterWithExistLicense(true, false, noTmmsLicense);
									// This flag makes the later GetLicenseRequest success or error
									// broadcast go on to the main UI; without it those broadcasts
									// are ignored below.
									activity.waitingForLicense = true;
								}
							}
						} else {
							Logger2.logInfo("SsoLoginUI", "is not transferable , goBackToOriginalPage" + activity.fromPage);
							activity.redirectByFromPage();
						}
					}
				} else {
					Logger2.debug("SsoLoginUI", "Login -> startExtendLicenseByAK : " + activity.inputAk);
					// Extends with the AK the user typed and goes to the main UI straight away
					// with flag true, without waiting for the extend result.
					activity.networkJobManager.startExtendLicenseByAK(true, activity.inputAk);
					Toast.makeText(activity.getApplicationContext(), activity.getString(2131888474), Toast.LENGTH_LONG).show();
					TelemetryCollectionManager.activationLogin();
					Logger2.logInfo("SsoLoginUI", "Login -> goToMainUI");
					SsoLoginActivity.goToMainUI(activity, true);
				}
				// Runs after every success branch above; a missing account ID is only logged, and
				// the hashes below still use it, with null joined in as the text "null".
				String accountID = activity.networkJobManager.getAccountID();
				if (accountID == null || accountID.length() == 0) {
					Logger2.logWarn("SsoLoginUI", "login account is null");
				}
				Logger2.logWarn("SsoLoginUI", "login password is null");
				// The second setHashedPassword call replaces this one, so the sync and the saved
				// preference both use the hash from the second prefix.
				String nullPasswordHash = DigestUtil.digestString("null" + accountID, "SHA-256");
				activity.networkJobManager.setHashedPassword(nullPasswordHash);
				Logger2.logWarn("SsoLoginUI", "login hashPassword is null");
				String hashedPassword = DigestUtil.digestString("12345678" + accountID, "SHA-256");
				activity.networkJobManager.setHashedPassword(hashedPassword);
				activity.networkJobManager.startSyncPasword(true);
				// Marks the user as signed in and puts a null Account value into the preferences
				// editor.
				PrefsHolder.editor.putBoolean("sign_in", true);
				PrefsHolder.editor.putString("Account", null);
				PrefsHolder.saveHashPassword(hashedPassword);
				return;
			}
		} else if (action.equals("com.pelsavio.GetAuthKeyByCredentialRequest.erro")) {
			JobResult jobResult = JobResult.getJobResult(intent.getExtras());
			if (jobResult != null) {
				// 1001 shows dialog 10031, 95000505 shows 1015 and 95000630 shows 1040. Codes
				// 95000606, 95000518 and 95000519 are stored and show dialog 101, and any other
				// code only toasts. Every branch dismisses progress.
				int errorCode = (Integer) jobResult.result;
				Logger2.logWarn("SsoLoginUI", "err:" + errorCode);
				TelemetryCollectionManager.ssoFail();
				if (errorCode == 1001) {
					activity.dismissProgress();
					activity.showDialog(10031);
					return;
				}
				if (errorCode == 95000505) {
					activity.dismissProgress();
					activity.showDialog(1015);
					return;
				}
				if (errorCode == 95000630) {
					activity.dismissProgress();
					activity.showDialog(1040);
					return;
				}
				if (errorCode != 95000606 && errorCode != 95000518 && errorCode != 95000519) {
					Toast.makeText(activity.getApplicationContext(), activity.getString(2131887475), Toast.LENGTH_LONG).show();
					activity.dismissProgress();
					return;
				}
				// The code is put on the activity before dialog 101 is requested.
				activity.errorCode = errorCode;
				activity.dismissProgress();
				activity.showDialog(101);
				return;
			}
		} else {
			// License results count only while waitingForLicense is set; clearing it first means a
			// repeated broadcast is ignored.
			if ("com.pelsavio.tmmssuite.GetLicenseRequest.succ".equals(action) && activity.waitingForLicense) {
				activity.waitingForLicense = false;
				activity.dismissProgress();
				Logger2.logInfo("SsoLoginUI", "Login -> goToMainUI");
				SsoLoginActivity.goToMainUI(activity, false);
				Toast.makeText(activity.getApplicationContext(), activity.getString(2131888474), Toast.LENGTH_LONG).show();
				TelemetryCollectionManager.activationLogin();
				return;
			}
			// A license-request error still goes to the main UI, but without the success toast or
			// telemetry.
			if ("com.pelsavio.tmmssuite.GetLicenseRequest.erro".equals(action) && activity.waitingForLicense) {
				activity.waitingForLicense = false;
				activity.dismissProgress();
				Logger2.logInfo("SsoLoginUI", "Login -> goToMainUI");
				SsoLoginActivity.goToMainUI(activity, false);
				return;
			}
			boolean accountInfoSucceeded = "com.pelsavio.tmmssuite.QueryAccountInfo.succ".equals(action);
			HashMap accountStates = activity.accountStates;
			HashMap accountsByJobId = activity.accountsByJobId;
			HashSet pendingJobs = activity.pendingAccountJobs;
			if (accountInfoSucceeded) {
				Logger2.logWarn("SsoLoginUI", "query account info success");
				JobResult jobResult = JobResult.getJobResult(intent.getExtras());
				// Only job IDs still pending are handled, and removing the ID first means a
				// repeated broadcast for the same job does nothing.
				if (pendingJobs.contains(jobResult.jobID)) {
					pendingJobs.remove(jobResult.jobID);
					String json = jobResult.result.toString();
					try {
						QueryAccountInfoResponse response = (QueryAccountInfoResponse) new com.google.gson.Gson()
								.fromJson(json, QueryAccountInfoResponse.class);
						String account = (String) accountsByJobId.get(jobResult.jobID);
						String contact;
						// A non-empty passwordless SMS phone number is preferred over the email as
						// the contact.
						if (response.getPasswordless_sms_phone_number() != null
								&& !response.getPasswordless_sms_phone_number().isEmpty()) {
							Logger2.logWarn("SsoLoginUI", "account is registered with phone number");
							contact = response.getPasswordless_sms_phone_number();
						} else {
							contact = response.getEmail();
						}
						accountStates.put(account,
								new OIDCState(account, AppAuthManager.createState(account), response.getFirst_name(),
								response.getLast_name(), contact));
					} catch (Exception e) {
						// A parse failure still records a state with null names and contact, so
						// the account counts as collected.
						e.printStackTrace();
						try {
							String account = (String) accountsByJobId.get(jobResult.jobID);
							accountStates.put(account, new OIDCState(account, AppAuthManager.createState(account), null, null, null));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					// Collection finishes once the request was made and no jobs remain; e.g. three
					// queried accounts trigger it only on the third result, success or error.
					if (activity.accountInfoRequested && pendingJobs.isEmpty()) {
						SsoLoginActivity.onAccountInfoCollected(activity);
					}
				}
			} else if ("com.pelsavio.tmmssuite.QueryAccountInfo.erro".equals(action)) {
				Logger2.logWarn("SsoLoginUI", "query account info failed");
				JobResult jobResult = JobResult.getJobResult(intent.getExtras());
				if (pendingJobs.contains(jobResult.jobID)) {
					pendingJobs.remove(jobResult.jobID);
					try {
						String account = (String) accountsByJobId.get(jobResult.jobID);
						// A failed query records a state with only the account and its new AppAuth
						// state.
						accountStates.put(account, new OIDCState(account, AppAuthManager.createState(account), null, null, null));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (activity.accountInfoRequested && pendingJobs.isEmpty()) {
						SsoLoginActivity.onAccountInfoCollected(activity);
					}
				}
			}
		}
	}
}
