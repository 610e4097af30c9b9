/*
 * Fetches a DRS access token and its secret key by GET. When both are non-empty, it removes this
 * job from the job store and asks NetworkJobManager to start the DRS report with them, then
 * reports success.
 */
package com.pelsavio.tmmssuite.service;

import android.text.TextUtils;

import app.log.AppGlobals;

import org.json.JSONObject;

public class DRSTokenRequest extends HTTPGetJob {

    public DRSTokenRequest(Boolean isHigh, String reqid) {
        super(
                isHigh,
                !isHigh, //defFlagIsLowPriority
                true, //defFlagMustNetwork
                "com.pelsavio.tmmssuite.start.DRSTokenRequest",
                "com.pelsavio.tmmssuite.DRSTokenRequest.succ",
                "com.pelsavio.tmmssuite.DRSTokenRequest.erro",
                ServiceConfig.HTTPS_DRS_TOKEN_URL,
                reqid
        );
    }

    @Override
    public String processResponseBody(String responseBodyString) throws ResponseDecodingException, ServiceErrorException {
        try {
            JSONObject jsonObject = new JSONObject(responseBodyString);
            String token_access = jsonObject.getString("access_token");
            String token_secret_key = jsonObject.getString("token_secret_key");
            // An empty token or secret returns early, leaving the job stored and onSuccess
            // uncalled. A missing key makes getString throw, which the catch below prints and
            // swallows.
            if (TextUtils.isEmpty(token_secret_key) || TextUtils.isEmpty(token_access)) {
                return null;
            }
            this.serviceDelegate.jobStore.deleteJob(this.jobID);
            NetworkJobManager manager = NetworkJobManager.getInstance(AppGlobals.appContext);
            manager.startDRSReport(token_access, token_secret_key);
            this.onSuccess(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
