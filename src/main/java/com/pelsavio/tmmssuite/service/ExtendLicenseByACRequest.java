/*
 * Applies an activation code to the account held in preferences to extend its license.
 * genRequestString needs the stored auth key and hashed account ID, then calls
 * ensureRealAccountMode(false), then sends the code with the device's identity fields. On code
 * "0", processResponseBody copies the license, account, PID, VID, grace-period and premium-service
 * values from the reply into preferences and VidTracker. It then passes the reply's IsOverSeat
 * flag to onSuccess inside an EnterAKResponse, deletes the job and records an activation telemetry
 * event.
 */
package com.pelsavio.tmmssuite.service;

import app.browserhistory.MpaNetworkUtils;
import app.log.Logger2;

import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.tracker.VidTracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;

public class ExtendLicenseByACRequest extends UniAPI {
    public static final String TAG = ServiceConfig.makeLogTag(ExtendLicenseByACRequest.class);
    private String inputAK;

    /**
     * Extend license by activate code
     *
     * @param inputAK     - activate code
     */
    public ExtendLicenseByACRequest(Boolean synchronous, String inputAK, String parentId) {
        super(synchronous, !synchronous, Boolean.TRUE,
                "com.pelsavio.tmmssuite.start.ExtendLicenseByACRequest",
                "com.pelsavio.tmmssuite.ExtendLicenseByACRequest.succ",
                "com.pelsavio.tmmssuite.ExtendLicenseByACRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "ExtendLicenseByAC", parentId);

        this.inputAK = inputAK;
    }

    @Override
    public String genRequestString() throws JSONException, ServiceErrorException {
        String authKey = serviceDelegate.prefHelper.authKey();
        String accountID = serviceDelegate.prefHelper.hashedAccount();

        // Missing credentials stop the request with ServiceErrorException(1010), before
        // ensureRealAccountMode is reached.
        if (authKey.equals("") || accountID.equals("")) {
            Logger2.warn(TAG, "No authKey or accountID to " + "extend license by AK!");
            throw new ServiceErrorException(1010);
        }

        // Runs only once both credentials are present, and before any request field is gathered.
        ensureRealAccountMode(false);

        HashMap<String, String> jsonList = new HashMap<String, String>();
        jsonList.put("AuthKey", authKey);
        jsonList.put("AccountID", accountID);
        jsonList.put("PID", serviceDelegate.prefHelper.pid());
        jsonList.put("VID", ServiceConfig.getVID(serviceDelegate));
        jsonList.put("Locale", serviceDelegate.prefHelper.locale());
        jsonList.put("Model", serviceDelegate.prefHelper.model());
        jsonList.put("UniqueID", serviceDelegate.prefHelper.uid());
        jsonList.put("APPVER", MpaNetworkUtils.getVersionName());
        jsonList.put("ActivateCode", inputAK);
        jsonList.put("IAPAccount", getGoogleAccount());

        jsonList.put("ProjectCode", getProjectCode());

        String jsonStr = ProtocolJsonParser.genRequest(getClass(), jsonList);

        Logger2.info(TAG, "Extend license by AK request is send!");

        return jsonStr;
    }

    @Override
    public String processResponseBody(String body)
            throws JSONException, ResponseDecodingException,
            ServiceErrorException, UnsupportedEncodingException, IOException {
        final ProtocolJsonParser.ExtendLicenseByACResponse response;
        response = ProtocolJsonParser.parseResponse(
                ProtocolJsonParser.ExtendLicenseByACResponse.class, body);
        String responseCode = response.responseCode;

        if (responseCode.equals("0")) {
            // LicenseStatus defaults to "0" when the reply omits it. Any non-null value is stored
            // as is.
            String licenseStatus = "0";
            if (response.LicenseStatus != null) {
                licenseStatus = response.LicenseStatus;
            }
            NetworkJobManager.LicenseInformation licenseInfo =
                    new NetworkJobManager.LicenseInformation(licenseStatus, response.BizType,
                            response.ExpireDate, response.AutoRenew);
            serviceDelegate.prefHelper.setLicenseStatus(licenseInfo);
            // The same auth key is passed to both setAuthKey and updateAuthKey.
            serviceDelegate.prefHelper.setAuthKey(response.AuthKey);
            serviceDelegate.prefHelper.setHashedAccount(response.AccountID);
            serviceDelegate.prefHelper.setAccount(response.Email);
            serviceDelegate.prefHelper.setIsTranserable(response.IsTransferable);
            serviceDelegate.prefHelper.updateAuthKey(response.AuthKey);
            // PID goes to preferences and VID to VidTracker with no change check, unlike
            // ExtTransferLicenseRequest, which compares old and new values first.
            serviceDelegate.prefHelper.setPID(response.UpdatedPID);
            serviceDelegate.getApplicationContext();
            VidTracker.setVid(response.UpdatedVID);
            serviceDelegate.prefHelper.setGracePeriodEndDate(response.GracePeriodEndDate);
            serviceDelegate.prefHelper.setHaveLDPPremiumService(response.PremiumService);

            JobResult<EnterAKResponse> serialResult = new JobResult<EnterAKResponse>();
            EnterAKResponse ret = new EnterAKResponse();
            // The result object carries only IsOverSeat. Callers reach the other reply values
            // through what was stored above.
            ret.isOverSeat = response.IsOverSeat;
            serialResult.result = ret;
            this.onSuccess(serialResult);

            serviceDelegate.jobStore.deleteJob(jobID);

            // The telemetry event is recorded only on success, after the job has been deleted.
            TelemetryCollectionManager.activationAC();
            Logger2.info(TAG, "finished extend license by AK");
        } else {
            int ecode = ServiceErrorException.codeOf(
                    new StringBuilder("Extend license by AK error! ").append(responseCode).append(" "),
                    response.responseError, TAG, responseCode);
            // Code 95000507 returns without onSuccess or job deletion. Every other non-zero code
            // is thrown.
            if (ecode != 95000507) {
                throw new ServiceErrorException(ecode);
            }
        }

        return responseCode;
    }

}
