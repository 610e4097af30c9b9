/*
 * Sends a delete request to the Omega account.credentials endpoint with a JSON body holding only
 * credential_id. customizeHeader is given that body before it is returned. The response is logged
 * but not inspected, and reaching processResponseBody removes the job from the job store.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import strings.StringUtils2;

import debug.DebugLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class DeleteAccountCredentials extends OmegaDeleteAPI {
    public static final String TAG = ServiceConfig.makeLogTag(DeleteAccountCredentials.class);

    private String credentialId;

    public DeleteAccountCredentials(Boolean isHigh, String credentialId, String reqid) {
        super(
                isHigh,
                !isHigh, //defFlagIsLowPriority
                true,
                "com.pelsavio.tmmssuite.start.DeleteAccountCredentials",
                "com.pelsavio.tmmssuite.DeleteAccountCredentials.succ",
                "com.pelsavio.tmmssuite.DeleteAccountCredentials.erro",
                StringUtils2.buildUrl(new StringBuilder(), ServiceConfig.HTTP_OMEGA_URL, "account.credentials"),
                reqid);

        this.credentialId = credentialId;

    }

    @Override
    public String genRequestString() throws JSONException, ServiceErrorException {
        Map<String, String> reqData = new HashMap<>();
        reqData.put("credential_id", this.credentialId);

        String jsonRequest = ProtocolJsonParser.genJsonObjectFromMap(reqData).toString();
        Logger2.debug(TAG, "DeleteAccountCredentials request: " + jsonRequest);

        // Runs after the body is built and before it is returned, because customizeHeader receives
        // the exact JSON string being sent.
        customizeHeader(jsonRequest);

        return jsonRequest;
    }

    @Override
    public String processResponseBody(String responseBodyString) throws JSONException, ResponseDecodingException, ServiceErrorException, UnsupportedEncodingException, IOException {
        DebugLog.log("DeleteAccountCredentials response ", responseBodyString, TAG);
        // Any body that reaches here counts as done: the job is deleted and null is returned
        // without checking content.
        this.serviceDelegate.jobStore.deleteJob(this.jobID);
        return null;
    }
}
