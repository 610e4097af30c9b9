/*
 * Base class for signed HTTP DELETE jobs against the Omega service. The constructor fixes the URL
 * and method, and customizeHeader adds the JSON content type, a per-request id and an
 * authorization header. The signature depends on static state in ServiceUtil, so the access token
 * and secret key must be set before headers are built.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.AppUtils;

import strings.StringUtils2;

abstract public class OmegaDeleteAPI extends NetworkBodyJob {
    public static final String TAG = ServiceConfig.makeLogTag(OmegaPutAPI.class);

    public OmegaDeleteAPI(Boolean retryWhenPossible, Boolean serviceSkipRegisterPhoneCall, Boolean useGoogleAccount,
                    String serviceName, String successIntent, String errorIntent, String path, String exclusiveUUID) {
        super(serviceName, successIntent,
                errorIntent, retryWhenPossible, serviceSkipRegisterPhoneCall, useGoogleAccount, exclusiveUUID);
        this.jobURL = path;
        Logger2.logInfo(TAG, "Job " + exclusiveUUID + " URL is " + jobURL);
        setHttpMethod(HttpMethod.DELETE);
    }

    public void customizeHeader(String requestPath) {

        this.requestBuilder.addHeader("Content-Type", "application/json;charset=utf-8");
        // The request id joins a timestamp with jobID, and the secret key is extended with it, so
        // each request is signed with a different key.
        String date = new SimpleDateFormat("yyyyMMdd_HHmmsssss").format(new Date());
        String requestId = StringUtils2.appendSeparated(date, "-")
                .append(jobID)
                .toString();
        this.requestBuilder.addHeader("omega-request-id", requestId);
        String accessToken = ServiceUtil.access_token;
        String key = ServiceUtil.token_secret_key + requestId;
        // The signed string is not the request URL: it is the Omega path prefix, the fixed
        // resource name, the caller's path and the server name, in that order.
        String url = ServiceConfig.URL_OMEGA_PATH + "account.credentials" + requestPath + ServiceConfig.HTTP_OMEGA_SERVER;
        String signature = AppUtils.sign(key, url);
        String authClient = "omega_auth2 ";
        String authorization = StringUtils2.buildAuthorization(authClient, accessToken, signature);
        this.requestBuilder.addHeader("authorization", authorization);
    }

    @Override
    public void execute() {
        this.execute(false);
    }

    @Override
    public boolean couldBreakLoop(String responseCode) throws ServiceErrorException {
        // Every response code, success or not, is answered with true.
        return true;
    }
}
