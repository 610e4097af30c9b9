/*
 * Asks the service to change the super key for the current account and handles the reply.
 * genRequestString refuses to build a request unless both an auth key and a hashed account are
 * stored. On response code "0", processResponseBody stores the new key, reports it through
 * onSuccess, broadcasts it for syncing when a sync helper exists and deletes the job. Any other
 * code is converted to an error code, and that code is thrown unless it is 95000507.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import strings.StringUtils2;

import org.json.JSONException;

public class ChangeSuperKeyRequest extends UniAPI {

    public static final String TAG = ServiceConfig.makeLogTag(ChangeSuperKeyRequest.class);
    public ChangeSuperKeyRequest(Boolean realAccountMode,
                                 String jobID) {
        // The second flag is always the inverse of realAccountMode. The endpoint is
        // ServiceConfig.HTTP_UNI_URL followed by "ChangeSuperKey".
        super(realAccountMode, !realAccountMode, true,
                "com.pelsavio.tmmssuite.start.ChangeSuperKeyRequest",
                "com.pelsavio.tmmssuite.ChangeSuperKeyRequest.succ",
                "com.pelsavio.tmmssuite.ChangeSuperKeyRequest.erro",
                StringUtils2.concat(new StringBuilder(), ServiceConfig.HTTP_UNI_URL, "ChangeSuperKey"),jobID);
    }

    @Override
    public String genRequestString() throws JSONException, ServiceErrorException {
        String authKey = serviceDelegate.prefHelper.authKey();
        String accountId = serviceDelegate.prefHelper.hashedAccount();
        // An empty auth key or account ID means there is nothing to authenticate with, so the job
        // fails with 1010 before any request body is built.
        if (authKey.equals("") || accountId.equals("")) {
            Logger2.error(TAG, "No authKey or accountID to change superKey!");
            throw new ServiceErrorException(1010);
        }
        ensureRealAccountMode(false);
        Map<String, String> map = new HashMap<String, String>();
        map.put("UniqueID", serviceDelegate.prefHelper.uid());
        map.put("PID", serviceDelegate.prefHelper.pid());
        map.put("AuthKey", authKey);
        map.put("AccountID", accountId);
        map.put("ProjectCode", getProjectCode());
        // The body carries five fields: UniqueID and PID from preferences, the checked AuthKey and
        // AccountID, and the project code.
        String request = ProtocolJsonParser.genRequest(getClass(), map);
        Logger2.debug(TAG, "Change superKey request is send!");
        return request;
    }

    @Override
    public String processResponseBody(String resp) throws ResponseDecodingException, ServiceErrorException {
        Logger2.debug(TAG, "Enter processResponseBody");
        ProtocolJsonParser.ChangeSuperKeyResponse response = ProtocolJsonParser.parseResponse(ProtocolJsonParser.ChangeSuperKeyResponse.class, resp);
        String responseCode = response.responseCode;
        if (responseCode.equals("0") == true) {
            // we post the job result
            serviceDelegate.prefHelper.setSuperKey(response.SuperKey);
            JobResult<String> r = new JobResult<String>();
            r.result = response.SuperKey;
            onSuccess(r);

            InfoSyncHelper infoSyncHelper = NetworkCommunicationService.infoSyncHelper;
            // Syncing is skipped entirely while NetworkCommunicationService.infoSyncHelper is
            // null. The key is still stored and reported.
            if (null != infoSyncHelper) {
                Logger2.debug(TAG, "Will Sync SuperKey between app");
                Serializable syncObj = infoSyncHelper.infoSyncFactory(serviceDelegate.getPackageName(), null, response.SuperKey, serviceDelegate.prefHelper.hashedAccount());
                Intent intent = new Intent("com.pelsavio.tmms.syncInfo");
                intent.putExtra("sync_info", syncObj);
                Logger2.sendBroadcast(serviceDelegate, intent);
            }

            Logger2.debug(TAG, "finished change superKey");
            // The job is deleted only on the success path.
            serviceDelegate.jobStore.deleteJob(jobID);

            return responseCode;
        } else {
            int errCode = 0;
            errCode = ServiceErrorException.codeOf(StringUtils2.builderOf("Change superKey error! ", responseCode, " "), response.responseError, TAG, responseCode);

            // Error code 95000507 is not thrown. The method falls through and returns the response
            // code, without calling onSuccess and without deleting the job.
            if (errCode != 95000507) {
                throw new ServiceErrorException(errCode);
            }
        }
        return responseCode;
    }
}
