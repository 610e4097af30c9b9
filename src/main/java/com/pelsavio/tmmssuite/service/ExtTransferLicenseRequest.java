/*
 * Transfers a license from another device, described by the constructor arguments, onto this
 * account and device. genRequestString needs the stored auth key and hashed account ID. It sends
 * this device's identity alongside the transferee's fields, each prefixed TransfereeInfo_. On code
 * "0", processResponseBody stores the new license status, account ID and super key, and applies
 * any PID or VID change the server reports. It also replaces the auth key when one is returned,
 * starts a fresh license query, hands the license information to onSuccess and deletes the job.
 */
package com.pelsavio.tmmssuite.service;

import app.browserhistory.MpaNetworkUtils;
import app.log.Logger2;

import com.pelsavio.tmmssuite.tracker.VidTracker;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;

public class ExtTransferLicenseRequest extends UniAPI {

    public static final String TAG = ServiceConfig.makeLogTag(ExtGetTransferLicenseListRequest.class);
    /**
     * Holds the transferee's identifiers. It is built once in the constructor and read only by
     * genRequestString.
     */
    private TransferableDeviceInfo mTransferableDeviceInfo;

    /**
     * The seven transferee arguments are copied into one TransferableDeviceInfo. For example, sn
     * becomes Serial and licenseGuid becomes LicenseGUID.
     */
    public ExtTransferLicenseRequest(Boolean synchronous, String uniqueId, String sn,
                                     String licenseGuid, String pid, String vid,
                                     String transferType, String salesItemSubId,
                                     String parentId) {
        super(synchronous, !synchronous, Boolean.TRUE,
                "com.pelsavio.tmmssuite.start.ExtTransferLicenseRequest",
                "com.pelsavio.tmmssuite.ExtTransferLicenseRequest.succ",
                "com.pelsavio.tmmssuite.ExtTransferLicenseRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "ExtTransferLicense",
                parentId);

        mTransferableDeviceInfo = new TransferableDeviceInfo();
        mTransferableDeviceInfo.UniqueID = uniqueId;
        mTransferableDeviceInfo.Serial = sn;
        mTransferableDeviceInfo.LicenseGUID = licenseGuid;
        mTransferableDeviceInfo.PID = pid;
        mTransferableDeviceInfo.VID = vid;
        mTransferableDeviceInfo.TransferType = transferType;
        mTransferableDeviceInfo.SalesItemSubID = salesItemSubId;
    }

    @Override
    public String genRequestString() throws JSONException, ServiceErrorException {
        String authKey = serviceDelegate.prefHelper.authKey();
        String hashAccountId = serviceDelegate.prefHelper.hashedAccount();
        // Both credentials must be non-empty. Otherwise ServiceErrorException(1010) is thrown
        // before any field is gathered.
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
        // UniqueID is this device's own ID from preferences. The other device's ID is sent as
        // TransfereeInfo_UniqueID.
        jsonList.put("UniqueID", serviceDelegate.prefHelper.uid());
        jsonList.put("Model", serviceDelegate.prefHelper.model());
        jsonList.put("APPVER", MpaNetworkUtils.getVersionName());
        jsonList.put("IAPAccount", getGoogleAccount());
        if (mTransferableDeviceInfo != null) {
            jsonList.put("TransfereeInfo_UniqueID", mTransferableDeviceInfo.UniqueID);
            jsonList.put("TransfereeInfo_SN", mTransferableDeviceInfo.Serial);
            jsonList.put("TransfereeInfo_LicenseGUID", mTransferableDeviceInfo.LicenseGUID);
            jsonList.put("TransfereeInfo_PID", mTransferableDeviceInfo.PID);
            jsonList.put("TransfereeInfo_VID", mTransferableDeviceInfo.VID);
            jsonList.put("TransfereeInfo_TransferType", mTransferableDeviceInfo.TransferType);
            jsonList.put("TransfereeInfo_SalesItemSubID", mTransferableDeviceInfo.SalesItemSubID);
        }

        jsonList.put("ProjectCode", getProjectCode());

        String jsonStr = ProtocolJsonParser.genRequest(getClass(), jsonList);

        Logger2.info(TAG, "ExtTransferLicenseRequest is send!");

        return jsonStr;
    }

    @Override
    public String processResponseBody(String body) throws JSONException,
            ResponseDecodingException, ServiceErrorException, UnsupportedEncodingException,
            IOException {
        String responseCode;
        Logger2.info(TAG, "ExtTransferLicense response is " + body);
        final ProtocolJsonParser.ExtTransferLicenseResponse response;
        response = ProtocolJsonParser.parseResponse(
                ProtocolJsonParser.ExtTransferLicenseResponse.class, body);
        Logger2.info(TAG, "ExtTransferLicense response is " + response.toString());
        responseCode = response.responseCode;
        Logger2.info(TAG, response.toString());
        if (responseCode.equals("0")) {
            Context context = serviceDelegate.getApplicationContext();
            // The super key and auth key are written through the NetworkJobManager, while license
            // status and account ID go straight to prefHelper.
            NetworkJobManager manager = NetworkJobManager.getInstance(context);
            NetworkJobManager.LicenseInformation licenseInfo =
                    new NetworkJobManager.LicenseInformation("0", response.BizType,
                            response.ExpireDate, response.AutoRenew);
            this.serviceDelegate.prefHelper.setLicenseStatus(licenseInfo);
            this.serviceDelegate.prefHelper.setHashedAccount(response.AccountID);
            manager.setSuperKey(response.SuperKey);

            // The old PID comes from the manager and the old VID from VidTracker, both read before
            // any change is applied, so the comparison sees the old pair against the new one.
            String newPid = response.UpdatedPID;
            String newVid = response.UpdatedVID;
            String prePid = manager.pid();
            if (ServiceUtil.pidOrVidChange(prePid, VidTracker.getVid(),
                    newPid, newVid)) {
                // The last argument is pidChange computed from the old and new PID only, so it
                // ignores the VID.
                ServiceUtil.onPidOrVidChange(newPid, newVid, manager, context,
                        ServiceUtil.pidChange(prePid, newPid));
            }
            // An empty or missing AuthKey in the reply leaves the current key in place.
            if (!TextUtils.isEmpty(response.AuthKey)) {
                manager.updateAuthKey(response.AuthKey);
            }
            // Starts a license query only after the account, PID/VID and auth key updates above
            // have been applied.
            manager.startGetLicense(true, false);

            JobResult<NetworkJobManager.LicenseInformation> serialResult;
            serialResult = new JobResult<NetworkJobManager.LicenseInformation>();
            serialResult.result = licenseInfo;
            this.onSuccess(serialResult);

            // onSuccess runs before the job is removed from the store.
            serviceDelegate.jobStore.deleteJob(jobID);

            Logger2.info(TAG, "finished ExtTransferLicenseRequest");
        } else {
            int ecode = ServiceErrorException.codeOf(
                    new StringBuilder("ExtTransferLicenseRequest error! ").append(responseCode).append(" "),
                    response.responseError, TAG, responseCode);
            // Code 95000507 is not thrown. The method returns it without calling onSuccess or
            // deleting the job.
            if (ecode != 95000507) {
                throw new ServiceErrorException(ecode);
            }
        }

        return responseCode;
    }

}
