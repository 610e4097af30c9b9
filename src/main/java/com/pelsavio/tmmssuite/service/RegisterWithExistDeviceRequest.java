/*
 * Builds and sends a RegisterWithExistDevice call from the stored auth key, account ID, PID, VID
 * and device details, then handles the reply. On response code "0" it saves the returned license
 * status, PID, VID and grace-period end date, plus the super key when one is present. It then
 * launches a GetLicenseRequest that reuses this job's ID, delegate and intent actions. Any other
 * code becomes a ServiceErrorException, except 95000507, which is returned like a success code.
 * The two constructors differ only in which success and error intent actions they register.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.util.AppUtils;
import app.browserhistory.MpaNetworkUtils;

import org.json.JSONException;

public class RegisterWithExistDeviceRequest extends UniAPI {
    public static final String TAG = ServiceConfig.makeLogTag(RegisterWithExistDeviceRequest.class);

    public RegisterWithExistDeviceRequest(Boolean retryWhenPossible,
                                          String uid,
                                          String apiKey,
                                          String jobID) {
        // The no-retry flag is always the negation of retryWhenPossible. Success and error actions
        // are fixed to the device-trial auth-key actions, the same ones the other constructor
        // picks when isFromLogin is true.
        super(retryWhenPossible, !retryWhenPossible, true,
                "com.pelsavio.tmmssuite.start.RegisterWithExistDeviceRequest",
                "com.pelsavio.GetAuthKeyForDeviceTrialRequest.succ",
                "com.pelsavio.GetAuthKeyForDeviceTrialRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "RegisterWithExistDevice",
                jobID);
    }

    @Override
    public String genRequestString() throws JSONException, ServiceErrorException {

        String authKey = getAuthKey(true);
        String accountID = getAccountId(true);

        // Both values must be non-empty, otherwise the call fails with status 1010 before any body
        // is built.
        if (authKey.equals("") || accountID.equals("")) {
            Logger2.info(TAG, "No authKey or accountID to register with account!");
            throw new ServiceErrorException(1010);
        }

        Map<String, Object> bodyKVs = new HashMap<>();
        bodyKVs.put("AuthKey", authKey);
        bodyKVs.put("AccountID", accountID);
        bodyKVs.put("PID", getPid(true));
        bodyKVs.put("VID", getVid(true));
        bodyKVs.put("UniqueID", serviceDelegate.prefHelper.uid());
        bodyKVs.put("Locale", serviceDelegate.prefHelper.locale());
        bodyKVs.put("Model", serviceDelegate.prefHelper.model());
        bodyKVs.put("APPVER", MpaNetworkUtils.getVersionName());
        bodyKVs.put("IAPAccount", getGoogleAccount());
        bodyKVs.put("DeviceCountryIso", AppUtils.getDeviceCountryIso(serviceDelegate.getApplicationContext()));
        bodyKVs.put("ProjectCode", getProjectCode());

        // The map is turned into the protocol request keyed by this class. Every getter above is
        // called with true, the same flag the store calls in processResponseBody use.
        String requestString = ProtocolJsonParser.genRequest(RegisterWithExistDeviceRequest.class, bodyKVs);
        Logger2.debug(TAG, "Register With Exist Account request is sending!");
        return requestString;
    }

    @Override
    public String processResponseBody(String responseString) throws JSONException, ResponseDecodingException, ServiceErrorException, IOException {
        final ProtocolJsonParser.RegisterWithExistDeviceResponse response = ProtocolJsonParser.parseResponse(ProtocolJsonParser.RegisterWithExistDeviceResponse.class, responseString);
        String responseCode = response.responseCode;
        if (responseCode.equals("0")) {
            // The fourth license field is always "N" here, whereas the license-registration
            // request passes the server's AutoRenew value.
            NetworkJobManager.LicenseInformation info = new NetworkJobManager.LicenseInformation(response.LicenseStatus, response.BizType, response.ExpireDate, "N");
            storeLicenseInfo(true, info);
            storePid(true, response.UpdatedPID);
            storeVid(true, response.UpdatedVID);
            storeGracePeriodEndDate(true,response.GracePeriodEndDate);
            // A null SuperKey skips storeSuperKey, so this method leaves any previously stored key
            // alone.
            if (response.SuperKey != null) {
                storeSuperKey(true, response.SuperKey);
            } else {
                Logger2.info(TAG, "The superkey is null when registerWithExistDevice");
            }
            Logger2.info(TAG, "RegisterWithExistDeviceRequest response");
            // The follow-up license request carries the same job ID and takes over this request's
            // intent actions and delegate, so its outcome is reported under the actions chosen by
            // this constructor.
            GetLicenseRequest getLicenseReq = new GetLicenseRequest(isRetryWhenPossible, true, false, true, jobID);
            getLicenseReq.onErrorIntentAction = onErrorIntentAction;
            getLicenseReq.onSuccessIntentAction = onSuccessIntentAction;
            getLicenseReq.serviceDelegate = serviceDelegate;
            getLicenseReq.internalExecute();
            // The no-registration-info flag is cleared when set; this early return and the
            // fall-through both return the same responseCode.
            if (serviceDelegate.prefHelper.meetNoRegInfoError()) {
                serviceDelegate.prefHelper.setMeetNoRegInfoError(false);
                return responseCode;
            }
        } else {
            Logger2.info(TAG, "Register With Exist Account error! " + responseCode + " " + response.responseError);
            // A non-numeric code makes parseInt throw NumberFormatException. For example "1234"
            // throws ServiceErrorException(1234), while "95000507" is returned as is without
            // storing anything.
            int status = Integer.parseInt(responseCode);
            if (status != 95000507) throw new ServiceErrorException(status);
        }
        return responseCode;
    }

    /**
     * isFromLogin true gives the same actions as the first constructor, while false routes success
     * and error to the GetLicenseRequest actions instead.
     */
    public RegisterWithExistDeviceRequest(Boolean retryWhenPossible,
                                          Boolean isFromLogin,
                                          String jobID) {
        super(retryWhenPossible, !retryWhenPossible, true,
                "com.pelsavio.tmmssuite.start.RegisterWithExistDeviceRequest",
                isFromLogin ? "com.pelsavio.GetAuthKeyForDeviceTrialRequest.succ" : "com.pelsavio.tmmssuite.GetLicenseRequest.succ",
                isFromLogin ? "com.pelsavio.GetAuthKeyForDeviceTrialRequest.erro" : "com.pelsavio.tmmssuite.GetLicenseRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "RegisterWithExistDevice",
                jobID);
    }

}
