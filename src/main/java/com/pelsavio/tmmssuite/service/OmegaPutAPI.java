/*
 * Base class for signed Omega PUT jobs. The constructor stores the path as jobURL and switches the
 * method to PUT. customizeHeader then adds the JSON content type, a timestamped request id and an
 * authorization header signed with the ServiceUtil token and secret key.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.AppUtils;

import strings.StringUtils2;

abstract public class OmegaPutAPI extends NetworkBodyJob {
    public static final String TAG = ServiceConfig.makeLogTag(OmegaPutAPI.class);

    public OmegaPutAPI(Boolean retryWhenPossible, Boolean serviceSkipRegisterPhoneCall, Boolean useGoogleAccount,String serviceName, String successIntent,
                       String errorIntent, String path, String exclusiveUUID) {
        super(serviceName, successIntent, errorIntent, retryWhenPossible, serviceSkipRegisterPhoneCall, useGoogleAccount,
                exclusiveUUID);
        this.jobURL = path;
        setHttpMethod(HttpMethod.PUT);
        Logger2.logInfo(TAG, "Job " + exclusiveUUID + " URL is " + jobURL);
    }

    public void customizeHeader(String requestPath) {

        this.requestBuilder.addHeader("Content-Type", "application/json;charset=utf-8");
        String date = new SimpleDateFormat("yyyyMMdd_HHmmsssss").format(new Date());
        String requestId = StringUtils2.appendSeparated(date, "-")
                .append(jobID)
                .toString();
        this.requestBuilder.addHeader("omega-request-id", requestId);
        String accessToken = ServiceUtil.access_token;
        // The key is the secret key followed by the request id, so it changes with every request.
        String key = ServiceUtil.token_secret_key + requestId;
        // This base signs against account.credentials.choice, while the DELETE and POST bases sign
        // account.credentials; the request path alone does not decide the resource named in the
        // signature.
        String url = ServiceConfig.URL_OMEGA_PATH + "account.credentials.choice" + requestPath + ServiceConfig.HTTP_OMEGA_SERVER;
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
        // The answer is true for every response code.
        return true;
    }

}
