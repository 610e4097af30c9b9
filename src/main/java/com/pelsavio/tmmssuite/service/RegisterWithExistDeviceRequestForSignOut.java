/*
 * Re-registers an existing device with the account on the RegisterWithExistDevice endpoint, using
 * RegisterWithExistDeviceRequest's request format and reporting under sign-out intent actions. It
 * reads PID and VID with false, while the auth key, account ID and every store call use true. A
 * "0" reply stores the license data, PID, VID, grace-period date and any super key. It then
 * launches a GetLicenseRequest with the same job ID, delegate and actions. Other codes throw
 * ServiceErrorException, except 95000507, which is returned.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.util.AppUtils;
import app.browserhistory.MpaNetworkUtils;

import org.json.JSONException;

public class RegisterWithExistDeviceRequestForSignOut extends UniAPI {
    public static final String TAG = ServiceConfig.makeLogTag(RegisterWithExistDeviceRequestForSignOut.class);

    public RegisterWithExistDeviceRequestForSignOut(Boolean retryWhenPossible,
                                    String jobID) {
        // Success and error actions are fixed to the sign-out variants, and the no-retry flag is
        // the negation of retryWhenPossible.
        super(retryWhenPossible, !retryWhenPossible, true,
                "com.pelsavio.tmmssuite.start.RegisterWithExistDeviceRequestForSignOut",
                "com.pelsavio.GetAuthKeyForDeviceTrialRequest4SignOut.succ",
                "com.pelsavio.GetAuthKeyForDeviceTrialRequest4SignOut.erro",
                ServiceConfig.HTTP_UNI_URL + "RegisterWithExistDevice",
                jobID);
    }

    @Override
    public String genRequestString() throws JSONException, ServiceErrorException {

        String authKey = getAuthKey(true);
        String accountID = getAccountId(true);

        // An empty auth key or account ID fails with status 1010 before the body is built.
        if (authKey.equals("") || accountID.equals("")) {
            Logger2.info(TAG, "No authKey or accountID to register with account!");
            throw new ServiceErrorException(1010);
        }

        Map<String, Object> bodyKVs = new HashMap<>();
        bodyKVs.put("AuthKey", authKey);
        bodyKVs.put("AccountID", accountID);
        // PID and VID are read with false here, unlike the auth key, the account ID and the stores
        // below, which all use true.
        bodyKVs.put("PID", getPid(false));
        bodyKVs.put("VID", getVid(false));
        bodyKVs.put("UniqueID", serviceDelegate.prefHelper.uid());
        bodyKVs.put("Locale", serviceDelegate.prefHelper.locale());
        bodyKVs.put("Model", serviceDelegate.prefHelper.model());
        bodyKVs.put("APPVER", MpaNetworkUtils.getVersionName());
        bodyKVs.put("IAPAccount", getGoogleAccount());
        bodyKVs.put("DeviceCountryIso", AppUtils.getDeviceCountryIso(serviceDelegate.getApplicationContext()));
        bodyKVs.put("ProjectCode" , getProjectCode());

        // The request is generated under RegisterWithExistDeviceRequest's class key, so both
        // device requests produce the same request type.
        String requestString = ProtocolJsonParser.genRequest(RegisterWithExistDeviceRequest.class, bodyKVs);
        Logger2.debug(TAG, "Register With Exist Account request is sending!");
        return requestString;

    }

    @Override
    public String processResponseBody(String responseString) throws JSONException, ResponseDecodingException, ServiceErrorException, IOException {
        final ProtocolJsonParser.RegisterWithExistDeviceResponse response = ProtocolJsonParser.parseResponse(ProtocolJsonParser.RegisterWithExistDeviceResponse.class, responseString);
        String responseCode = response.responseCode;
        if (responseCode.equals("0")) {
            // The fourth license field is always "N"; the super key is stored only when the reply
            // carries one.
            NetworkJobManager.LicenseInformation info = new NetworkJobManager.LicenseInformation(response.LicenseStatus, response.BizType, response.ExpireDate, "N");
            storeLicenseInfo(true, info);
            storePid(true, response.UpdatedPID);
            storeVid(true, response.UpdatedVID);
            storeGracePeriodEndDate(true,response.GracePeriodEndDate);
            if (response.SuperKey != null) {
                storeSuperKey(true, response.SuperKey);
            } else {
                Logger2.info(TAG, "The superkey is null when registerWithExistDevice");
            }
            Logger2.info(TAG, "RegisterWithExistDeviceRequest4SignOut response");
            // The chained license request shares this job's ID and inherits its actions and
            // delegate, so its result is reported under the sign-out actions.
            GetLicenseRequest getLicenseReq = new GetLicenseRequest(isRetryWhenPossible, true, false, true, jobID);
            getLicenseReq.onErrorIntentAction = onErrorIntentAction;
            getLicenseReq.onSuccessIntentAction = onSuccessIntentAction;
            getLicenseReq.serviceDelegate = serviceDelegate;
            getLicenseReq.internalExecute();
            // The early return after clearing the flag yields the same responseCode as falling
            // through.
            if (serviceDelegate.prefHelper.meetNoRegInfoError()) {
                serviceDelegate.prefHelper.setMeetNoRegInfoError(false);
                return responseCode;
            }
        } else {
            Logger2.info(TAG, "Register With Exist Account error! " + responseCode + " " + response.responseError);
            // For example "95000507" returns without error, while any other numeric code such as
            // "1234" throws ServiceErrorException(1234).
            int status = Integer.parseInt(responseCode);
            if (status != 95000507) throw new ServiceErrorException(status);
        }
        return responseCode;
    }

}
