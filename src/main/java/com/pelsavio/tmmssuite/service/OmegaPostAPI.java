/*
 * Base class for signed Omega POST jobs; it adds only customizeHeader to HTTPPostJob. That method
 * sets the JSON content type, a timestamped request id and an authorization header whose signature
 * covers the credentials resource path.
 */
package com.pelsavio.tmmssuite.service;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.text2.EnumMappers;
import app.util.AppUtils;

import strings.StringUtils2;

abstract public class OmegaPostAPI extends HTTPPostJob {
    private static final String TAG = "OmegaPostAPI";
    public OmegaPostAPI(Boolean retryWhenPossible, Boolean serviceSkipRegisterPhoneCall, Boolean useGoogleAccount,
                    String serviceName, String successIntent, String errorIntent, String url, String exclusiveUUID) {
        super(retryWhenPossible, serviceSkipRegisterPhoneCall, useGoogleAccount, serviceName, successIntent,
                errorIntent, url, exclusiveUUID);
    }

    public void customizeHeader(String requestPath) {

        this.requestBuilder.addHeader("Content-Type", "application/json;charset=utf-8");
        String date = new SimpleDateFormat("yyyyMMdd_HHmmsssss").format(new Date());
        String requestId = StringUtils2.appendSeparated(date, "-")
                .append(jobID)
                .toString();
        this.requestBuilder.addHeader("omega-request-id", requestId);
        String accessToken = ServiceUtil.access_token;
        String skey = ServiceUtil.token_secret_key;
        // Here the signing key comes from EnumMappers.concat2 of the secret key and request id,
        // where the DELETE and PUT bases use plain string concatenation.
        String key = EnumMappers.concat2(skey, requestId);
        // The signed string is built from the Omega path prefix, the credentials resource, the
        // caller's path and the server name, not from the URL actually requested.
        String url = ServiceConfig.URL_OMEGA_PATH + "account.credentials" + requestPath + ServiceConfig.HTTP_OMEGA_SERVER;
        String signature = AppUtils.sign(key, url);
        String authClient = "omega_auth2 ";
        String authorization = StringUtils2.buildAuthorization(authClient, accessToken, signature);
        this.requestBuilder.addHeader("authorization", authorization);
    }


}
