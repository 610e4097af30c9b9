/*
 * Registers this device against an existing account through the Uni service. isFromLogin picks the
 * success and error intent actions and, through the UniAPI helpers, which stored auth key,
 * account, PID and VID are sent and updated. genRequestString refuses to run without an auth key
 * and account id. On a "0" response, processResponseBody stores the returned license data and
 * requests the license, either by chaining a GetLicenseRequest under the same jobID or by deleting
 * this job and asking NetworkJobManager.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;
import app.browserhistory.MpaNetworkUtils;
import app.util.AppUtils;

import debug.DebugLog;

import strings.StringUtils2;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class RegisterWithExistAccountRequest extends UniAPI {
    public static final String TAG = ServiceConfig.makeLogTag(RegisterWithExistAccountRequest.class);
    /**
     * Defaults to true; only the first constructor changes it.
     */
    private boolean isFromLogin = true;

    public RegisterWithExistAccountRequest(Boolean allowCache, Boolean isFromLogin, String exclusiveUUID) {
        super(allowCache, !allowCache, true,
                "com.pelsavio.tmmssuite.start.RegisterWithExistAccountRequest",
                isFromLogin.booleanValue()?"com.pelsavio.tmmssuite.GetAuthKeyRequest.succ":"com.pelsavio.tmmssuite.GetLicenseRequest.succ",
                isFromLogin.booleanValue()?"com.pelsavio.tmmssuite.GetAuthKeyRequest.erro":"com.pelsavio.tmmssuite.GetLicenseRequest.erro",
                StringUtils2.buildUrlPath(new StringBuilder(), ServiceConfig.HTTP_UNI_URL, "RegisterWithExistAccount"),
                exclusiveUUID);
        this.isFromLogin = isFromLogin;
    }

    /**
     * This form leaves isFromLogin true, which matches the GetAuthKeyRequest actions it passes.
     */
    public RegisterWithExistAccountRequest(Boolean allowCache, String authKey, String accountId, String exclusiveUUID) {
        super(allowCache, !allowCache, true,
                "com.pelsavio.tmmssuite.start.RegisterWithExistAccountRequest",
                "com.pelsavio.tmmssuite.GetAuthKeyRequest.succ",
                "com.pelsavio.tmmssuite.GetAuthKeyRequest.erro",
                StringUtils2.buildUrlPath(new StringBuilder(), ServiceConfig.HTTP_UNI_URL, "RegisterWithExistAccount"),
                exclusiveUUID);
    }

    @Override
    public String genRequestString() throws JSONException, ServiceErrorException {
        String rspAuthKey = getAuthKey(this.isFromLogin);
        String rspAccountID = getAccountId(this.isFromLogin);

        // Both values must be non-empty; otherwise the job fails with error code 1010 before any
        // body is built.
        if (rspAuthKey.equals("") || rspAccountID.equals("")) {
            Logger2.logWarning(TAG, "No authKey or accountID to register with account!");
            throw new ServiceErrorException(1010);
        }
        HashMap req = new HashMap<>();
        req.put("AuthKey", rspAuthKey);
        req.put("AccountID", rspAccountID);
        // PID and VID follow the same isFromLogin choice as the auth key and account id, so all
        // four come from one stored set.
        req.put("PID", getPid(this.isFromLogin));
        req.put("VID", getVid(this.isFromLogin));
        req.put("UniqueID", this.serviceDelegate.prefHelper.uid());
        req.put("Locale", this.serviceDelegate.prefHelper.locale());
        req.put("Model", this.serviceDelegate.prefHelper.model());
        req.put("APPVER", MpaNetworkUtils.getVersionName());
        req.put("IAPAccount", getGoogleAccount());
        req.put("DeviceCountryIso", AppUtils.getDeviceCountryIso(this.serviceDelegate.getApplicationContext()));
        req.put("ProjectCode", getProjectCode());
        String requestData = ProtocolJsonParser.genRequest(RegisterWithExistAccountRequest.class, req);
        DebugLog.logWithTag("Register With Exist Account request is ", requestData, TAG);
        return requestData;
    }

    @Override
    public String processResponseBody(String responseBody) throws JSONException, ResponseDecodingException, ServiceErrorException, IOException {
        ProtocolJsonParser.RegisterWithExistAccountResponse response = ProtocolJsonParser.parseResponse(
                ProtocolJsonParser.RegisterWithExistAccountResponse.class, responseBody);
        String responseCode = response.responseCode;
        // Only the exact code "0" counts as success; any other value goes to the error branch.
        if (responseCode.equals("0")) {
            NetworkJobManager.LicenseInformation licInfo = new NetworkJobManager.LicenseInformation(response.LicenseStatus,
                    response.BizType, response.ExpireDate, response.AutoRenew);
            storeLicenseInfo(this.isFromLogin, licInfo);
            storePid(this.isFromLogin, response.UpdatedPID);
            storeVid(this.isFromLogin, response.UpdatedVID);
            storeGracePeriodEndDate(this.isFromLogin, response.GracePeriodEndDate);
            updateAuthKey(this.isFromLogin, response.UpdatedAuthKey);
            // A null SuperKey is not stored, so this call leaves the saved value untouched.
            if (response.SuperKey != null) {
                storeSuperKey(this.isFromLogin, response.SuperKey);
            } else {
                Logger2.logWarning(TAG, "The superkey is null when registerWithExistAccount");
            }
            storeIsTransferable(this.isFromLogin, response.IsTransferable);
            Logger2.logWarning(TAG, "RegisterWithExistAccountRequest response");
            if (this.isFromLogin) {
                // The chained job reuses this jobID, intent actions and service delegate and runs
                // at once, so this job is not deleted here.
                GetLicenseRequest registerSuccessJob = new GetLicenseRequest(Boolean.valueOf(this.isRetryWhenPossible), true, false, false, this.jobID);
                registerSuccessJob.onErrorIntentAction = this.onErrorIntentAction;
                registerSuccessJob.onSuccessIntentAction = this.onSuccessIntentAction;
                registerSuccessJob.serviceDelegate = this.serviceDelegate;
                registerSuccessJob.internalExecute();
            } else {
                // Off the login path this job is removed first, then a separate license request is
                // started.
                this.serviceDelegate.jobStore.deleteJob(this.jobID);
                NetworkJobManager.getInstance(this.serviceDelegate.getApplicationContext()).startGetLicense(false, false);
            }
            // A successful registration clears the flag recording an earlier
            // missing-registration-info error.
            if (this.serviceDelegate.prefHelper.meetNoRegInfoError()) {
                this.serviceDelegate.prefHelper.setMeetNoRegInfoError(false);
            }
        } else {
            // The thrown code comes from codeOf, given the log prefix, the response's error field,
            // TAG and the raw code.
            int errorCode = ServiceErrorException.codeOf(
                    StringUtils2.joinToBuilder("Register With Exist Account error! ", responseCode, " "),
                    response.responseError, TAG, responseCode);
            // 95000507 is not treated as a failure
            if (errorCode != 95000507) {
                throw new ServiceErrorException(errorCode);
            }
        }
        // Callers get the raw response code on success, and also when the exempted code passes
        // without throwing.
        return responseCode;
    }
}
