/*
 * GET job that looks up the consumer account for an access token. The constructor derives the URL
 * from the account id and signature inside the token, adds headers, saves the signature in
 * authStore under account_before_verify and registers an ExclusiveJobDelegate. The raw response
 * body is handed unchanged to onSuccess.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;
import app.crash2.AppAuthManager;

import android.text.TextUtils;

import strings.StringUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QueryAccountInfo extends HTTPGetJob {
    private String accessToken;

    public QueryAccountInfo(Boolean allowCache, String accessToken, String exclusiveUUID) {
        super(allowCache, true, true, "com.pelsavio.tmmssuite.start.QueryAccountInfo",
                "com.pelsavio.tmmssuite.QueryAccountInfo.succ",
                "com.pelsavio.tmmssuite.QueryAccountInfo.erro", exclusiveUUID);
        this.accessToken = accessToken;
        String consumerAccountId = AppAuthManager.parseConsumerAccountId(accessToken);
        String signature = AppAuthManager.parseSignature(accessToken);
        String str = new StringBuilder().append( ServiceConfig.HTTP_CYCLOPS_URL).append("account.accounts/consumer_account_id=")
                .append(consumerAccountId).append( ".").append(signature).toString();
        Logger2.logDebug("QueryAccountInfo URL: ", str);
        setRequest(str);
        setHeader();
        String sign = AppAuthManager.parseSignature(accessToken);
        AppAuthManager.authStore.putString("account_before_verify", sign);
        delegateList.add(new ExclusiveJobDelegate());
    }

    private void setHeader() {
        this.requestBuilder.addHeader("Content-Type", "application/json;charset=utf-8");
        // The request id is built the same way as in the Omega bases, from a timestamp and jobID.
        StringBuilder sb = StringUtils2.appendSeparated(new SimpleDateFormat("yyyyMMdd_HHmmsssss").format(new Date()), "-").append(this.jobID);
        this.requestBuilder.addHeader("omega-request-id", sb.toString());
        // TextUtils.isEmpty covers null too, so with no token the request goes out without an
        // authorization header.
        if (!TextUtils.isEmpty(this.accessToken)) {
            this.requestBuilder.addHeader("authorization", "Bearer " + this.accessToken);
        }
    }

    @Override
    public String processResponseBody(String responseBody) throws ResponseDecodingException, ServiceErrorException {
        // The body is passed through unparsed; onSuccess runs before the job is deleted.
        JobResult result = new JobResult<>();
        result.result = responseBody;
        onSuccess(result);
        this.serviceDelegate.jobStore.deleteJob(this.jobID);
        return null;
    }
}
