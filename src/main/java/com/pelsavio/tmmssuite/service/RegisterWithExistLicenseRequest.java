/*
 * Registers the account with an existing license serial through the RegisterWithExistLicense
 * endpoint. isFromLogin is passed to every getter and store call, and isGK chooses which serial
 * getSerial returns. On code "0" it stores the license info, transferability, super key, available
 * serials, updated auth key, PID, VID and grace-period date. It runs the post-sign-in step when
 * isFromLogin is true, starts a license fetch through NetworkJobManager, reports success with the
 * license info and deletes this job from the job store. Other codes throw ServiceErrorException,
 * except 95000507.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import app.browserhistory.MpaNetworkUtils;

public class RegisterWithExistLicenseRequest extends UniAPI {
    public static final String TAG = ServiceConfig.makeLogTag(RegisterWithExistLicenseRequest.class);
    /**
     * Both defaults are replaced by the constructor; isFromLogin also picks the intent actions
     * handed to super.
     */
    private boolean isFromLogin = true;
    private boolean isGK = true;

    public RegisterWithExistLicenseRequest(Boolean retryWhenPossible,
                                           Boolean isFromLogin,
                                           Boolean isGK,
                                           String jobID) {
        super(retryWhenPossible, !retryWhenPossible, true,
                "com.pelsavio.tmmssuite.start.RegisterWithExistLicenseRequest",
                isFromLogin ? "com.pelsavio.tmmssuite.GetAuthKeyRequest.succ" : "com.pelsavio.tmmssuite.GetLicenseRequest.succ",
                isFromLogin ? "com.pelsavio.tmmssuite.GetAuthKeyRequest.erro" : "com.pelsavio.tmmssuite.GetLicenseRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "RegisterWithExistLicense",
                jobID);
        this.isFromLogin = isFromLogin;
        this.isGK = isGK;
    }

    @Override
    public String genRequestString() throws JSONException, ServiceErrorException {
        String authKey = getAuthKey(isFromLogin);
        String accountID = getAccountId(isFromLogin);
        String serial = getSerial(isFromLogin, isGK);

        // A missing credential and a missing serial both fail with status 1010.
        // ensureRealAccountMode(false) is reached only after the credential check passes, and it
        // runs before the serial check.
        if (authKey.equals("") || accountID.equals("")) {
            Logger2.info(TAG, "No authKey or accountID to register with license!");
            throw new ServiceErrorException(1010);
        }

        ensureRealAccountMode(false);

        // TextUtils.isEmpty treats both null and "" as empty, so a null serial also fails here.
        if (TextUtils.isEmpty(serial)) {
            Logger2.info(TAG, "No available license for isGK " + isGK);
            throw new ServiceErrorException(1010);
        }

        Map<String, Object> bodyKVs = new HashMap<>();
        bodyKVs.put("AuthKey", authKey);
        bodyKVs.put("AccountID", accountID);
        bodyKVs.put("PID", getPid(isFromLogin));
        bodyKVs.put("VID", getVid(isFromLogin));
        bodyKVs.put("UniqueID", serviceDelegate.prefHelper.uid());
        bodyKVs.put("Locale", serviceDelegate.prefHelper.locale());
        bodyKVs.put("Model", serviceDelegate.prefHelper.model());
        bodyKVs.put("APPVER", MpaNetworkUtils.getVersionName());
        bodyKVs.put("Serial", serial);
        bodyKVs.put("IAPAccount", getGoogleAccount());
        bodyKVs.put("ProjectCode", getProjectCode());

        // getClass() keys the protocol request by the runtime class rather than a fixed class
        // literal.
        String requestString = ProtocolJsonParser.genRequest(getClass(), bodyKVs);
        Logger2.debug(TAG, "Register With Exist License request is sending!");
        return requestString;
    }

    @Override
    public String processResponseBody(String responseString) throws ResponseDecodingException, ServiceErrorException {
        final ProtocolJsonParser.RegisterWithExistLicenseResponse response = ProtocolJsonParser.parseResponse(ProtocolJsonParser.RegisterWithExistLicenseResponse.class, responseString);
        String responseCode = response.responseCode;
        if (responseCode.equals("0")) {
            // Unlike the device requests, the fourth license field comes from the server's
            // AutoRenew value.
            NetworkJobManager.LicenseInformation licInfo = new NetworkJobManager.LicenseInformation(response.LicenseStatus, response.BizType, response.ExpireDate,response.AutoRenew);
            storeLicenseInfo(isFromLogin, licInfo);
            storeIsTransferable(isFromLogin, response.IsTransferable);
            storeSuperKey(isFromLogin, response.SuperKey);
            storeSerial(isFromLogin, response.AvailableTMMSLicense, response.AvailableTiLicense);
            updateAuthKey(isFromLogin,response.UpdatedAuthKey);
            storePid(isFromLogin, response.UpdatedPID);
            storeVid(isFromLogin, response.UpdatedVID);
            storeGracePeriodEndDate(isFromLogin,response.GracePeriodEndDate);

            if(isFromLogin) {
                ServiceUtil.afterSignIn(serviceDelegate.prefHelper, serviceDelegate.getApplicationContext());
            }

            // The job result carries the same license info just stored. onSuccess runs before the
            // job is deleted from jobStore, so deletion follows the success report.
            JobResult job = new JobResult();
            job.result = licInfo;

            Logger2.info(TAG, "RegisterWithExistLicenseRequest response");
            NetworkJobManager njm = NetworkJobManager.getInstance(serviceDelegate.getApplicationContext());
            njm.startGetLicense(true, false);

            onSuccess(job);
            serviceDelegate.jobStore.deleteJob(jobID);
            Logger2.debug(TAG, "finished register with license");
        } else {

            Logger2.info(TAG, "Register With Exist license error! " + responseCode + " " + response.responseError);
            // "95000507" is returned without storing anything; any other numeric code is thrown as
            // its status.
            int status = Integer.parseInt(responseCode);
            if (status != 95000507) throw new ServiceErrorException(status);
        }
        return responseCode;
    }

}
