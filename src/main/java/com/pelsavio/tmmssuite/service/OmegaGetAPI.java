/*
 * Base class for signed Omega GET jobs; construction goes straight to HTTPGetJob, and
 * customizeHeader, which callers invoke themselves, adds the content type, request id and
 * authorization headers.
 */
package com.pelsavio.tmmssuite.service;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.AppUtils;

import strings.StringUtils2;

abstract public class OmegaGetAPI extends HTTPGetJob {

    public OmegaGetAPI(Boolean retryWhenPossible, Boolean serviceSkipRegisterPhoneCall, Boolean useGoogleAccount,
                    String serviceName, String successIntent, String errorIntent, String path) {
        super(retryWhenPossible, serviceSkipRegisterPhoneCall, useGoogleAccount, serviceName, successIntent,
                errorIntent, path);
    }

    public void customizeHeader(String requestPath) {

        this.requestBuilder.addHeader("Content-Type", "application/json;charset=utf-8");
        String date = new SimpleDateFormat("yyyyMMdd_HHmmsssss").format(new Date());
        String requestId = StringUtils2.appendSeparated(date, "-")
                .append(jobID)
                .toString();
        this.requestBuilder.addHeader("omega-request-id", requestId);
        String accessToken = ServiceUtil.access_token;
        // Each request gets its own key: the secret key followed by this request's id.
        String key = ServiceUtil.token_secret_key + requestId;
        // Unlike the DELETE, POST and PUT bases, nothing is prepended here, so requestPath must
        // already include ServiceConfig.URL_OMEGA_PATH, as QueryCredentialWithClientToken passes
        // it.
        String url = new StringBuilder().append(requestPath).append(ServiceConfig.HTTP_OMEGA_SERVER)
                .toString();
        String signature = AppUtils.sign(key, url);
        String authClient = "omega_auth2 ";
        String authorization = StringUtils2.buildAuthorization(authClient, accessToken, signature);
        this.requestBuilder.addHeader("authorization", authorization);
    }
}
