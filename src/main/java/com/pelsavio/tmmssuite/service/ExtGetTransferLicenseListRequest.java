/*
 * Asks the license service which devices have licenses that can be transferred, and passes the
 * result to the job's success path. genRequestString needs a stored auth key and hashed account
 * ID, and sends them with this device's identity fields and the GK value. processResponseBody
 * parses the reply. On code "0" it merges the two device lists the reply may carry into one
 * TransferableDeviceInfo array, hands it to onSuccess and removes the job from the job store.
 */
package com.pelsavio.tmmssuite.service;

import app.browserhistory.MpaNetworkUtils;
import app.log.Logger2;

import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;

public class ExtGetTransferLicenseListRequest extends UniAPI {

    public static final String TAG = ServiceConfig.makeLogTag(ExtGetTransferLicenseListRequest.class);
    /**
     * GK value sent in the request. It is never null, because the constructor stores an empty
     * string in place of a null or empty argument.
     */
    private String mGK;

    /**
     * The endpoint is the shared base URL with the method name appended. The second flag is always
     * the opposite of synchronous, and parentId is forwarded unchanged.
     */
    public ExtGetTransferLicenseListRequest(Boolean synchronous, String gk, String parentId) {
        super(synchronous, !synchronous, Boolean.TRUE,
                "com.pelsavio.tmmssuite.start.ExtGetTransferLicenseListRequest",
                "com.pelsavio.tmmssuite.ExtGetTransferLicenseListRequest.succ",
                "com.pelsavio.tmmssuite.ExtGetTransferLicenseListRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "ExtGetTransferLicenseList",
                parentId);
        mGK = "";
        // TextUtils.isEmpty is true for null and for the empty string, so only a non-empty gk
        // replaces the default.
        if (!TextUtils.isEmpty(gk)) {
            mGK = gk;
        }
        // Overrides the inherited TIMEOUT for this request only.
        TIMEOUT = 45L;
    }

    @Override
    public String genRequestString() throws JSONException, ServiceErrorException {
        String authKey = serviceDelegate.prefHelper.authKey();
        String hashAccountId = serviceDelegate.prefHelper.hashedAccount();
        if (TextUtils.isEmpty(authKey) || TextUtils.isEmpty(hashAccountId)) {
            Logger2.warn(TAG, "No authKey or accountID to " + "ExtGetTransferLicenseListRequest!");
            throw new ServiceErrorException(1010);
        }
        HashMap<String, String> jsonList = new HashMap<>();
        jsonList.put("AccountID", hashAccountId);
        jsonList.put("AuthKey", authKey);
        jsonList.put("PID", serviceDelegate.prefHelper.pid());
        jsonList.put("VID", ServiceConfig.getVID(serviceDelegate));
        jsonList.put("Locale", serviceDelegate.prefHelper.locale());
        jsonList.put("UniqueID", serviceDelegate.prefHelper.uid());
        jsonList.put("Model", serviceDelegate.prefHelper.model());
        jsonList.put("APPVER", MpaNetworkUtils.getVersionName());
        jsonList.put("IAPAccount", getGoogleAccount());
        jsonList.put("GK", mGK);
        jsonList.put("ProjectCode", getProjectCode());

        String jsonStr = ProtocolJsonParser.genRequest(getClass(), jsonList);

        Logger2.info(TAG, "ExtGetTransferLicenseListRequest is send!");

        return jsonStr;
    }

    /**
     * Returns the response code whenever it does not throw. That is "0" after success handling, or
     * the one exempt error code, for which no result is delivered and the job stays in the store.
     */
    @Override
    public String processResponseBody(String body)
            throws JSONException, ResponseDecodingException, ServiceErrorException,
            UnsupportedEncodingException, IOException {
        String responseCode;
        Logger2.info(TAG, "ExtGetTransferLicenseList" + " response is " + body);
        final ProtocolJsonParser.ExtGetTransferLicenseListResponse response;
        response = ProtocolJsonParser.parseResponse(
                ProtocolJsonParser.ExtGetTransferLicenseListResponse.class, body);
        Logger2.info(TAG, "ExtGetTransferLicenseList" + " response is " + response.toString());
        responseCode = response.responseCode;
        Logger2.info(TAG, response.toString());
        if (responseCode.equals("0")) {
            JobResult<TransferableDeviceInfo[]> serialResult = new JobResult<TransferableDeviceInfo[]>();

            // If there are no Ti entries, the TMMS array is used as is, even if it is null or
            // empty. If there are no TMMS entries, the Ti array is used. If both have entries,
            // they are joined. The third condition is always true once the first two fail.
            if (response.ExtTiDeviceInfoList == null || response.ExtTiDeviceInfoList.length == 0) {
                serialResult.result = response.ExtTMMSDeviceInfoList;
            } else if (response.ExtTMMSDeviceInfoList == null ||
                    response.ExtTMMSDeviceInfoList.length == 0) {
                serialResult.result = response.ExtTiDeviceInfoList;
            } else if (response.ExtTMMSDeviceInfoList.length > 0 &&
                    response.ExtTiDeviceInfoList.length > 0) {
                // TMMS entries come first. With 2 TMMS and 3 Ti devices the array has length 5,
                // with TMMS at indices 0–1 and Ti at 2–4.
                serialResult.result = new TransferableDeviceInfo[response.ExtTMMSDeviceInfoList.length +
                        response.ExtTiDeviceInfoList.length];
                System.arraycopy(response.ExtTMMSDeviceInfoList, 0, serialResult.result,
                        0, response.ExtTMMSDeviceInfoList.length);
                System.arraycopy(response.ExtTiDeviceInfoList, 0,
                        serialResult.result, response.ExtTMMSDeviceInfoList.length,
                        response.ExtTiDeviceInfoList.length);
            }
            Logger2.info(TAG, "serialResult.result: " + Arrays.toString(serialResult.result));

            // onSuccess runs before deleteJob, so the result is delivered while the job is still
            // in the store.
            onSuccess(serialResult);

            serviceDelegate.jobStore.deleteJob(jobID);

            Logger2.info(TAG, "finished ExtGetTransferLicenseListRequest");
        } else {
            Logger2.error(TAG, "ExtGetTransferLicenseListRequest error! " +
                    responseCode + " " + response.responseError);
            int ecode = Integer.parseInt(responseCode);
            // Any non-zero code except 95000507 is thrown as a ServiceErrorException. That one
            // code is returned like a success code, with no onSuccess call.
            if (ecode != 95000507) {
                throw new ServiceErrorException(ecode);
            }
        }

        return responseCode;
    }

}
