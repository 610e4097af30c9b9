/*
 * Posts a batch of SMS messages from one sender for classification, as JSON with a bearer token.
 * genRequestString sets the JSON content type and Authorization headers, then buildRequestString
 * places every message in a classification list under the sender. If the server answers 401 or
 * 500, afterException starts a new token fetch when one is allowed. Unlike the phone report,
 * nothing is queued for a later resend. processResponseBody only logs and returns null.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.AppGlobals;
import app.accessibility.AccessibilityBatchConfig;

public class ReportSmsRequest extends HTTPPostJob {

    private String reportType;
    private String id;
    private List<String> msgList;

    private static final int TOKEN_INVALID_ERROR = 401;
    private static final int INTERNAL_SERVER_ERROR = 500;

    public ReportSmsRequest(Boolean retryWhenPossible, String reportType, String id, ArrayList<String> msgList,
                              String jobID) {
        super(retryWhenPossible, !retryWhenPossible, true,
                "com.pelsavio.tmmssuite.start.ReportSmsRequest",
                "com.pelsavio.tmmssuite.start.ReportSmsRequest.succ",
                "com.pelsavio.tmmssuite.start.ReportSmsRequest.erro",
                ServiceConfig.HTTPS_FBN_REPORT_SMS_URL,
                jobID);
        this.reportType = reportType;
        this.id = id;
        this.msgList = msgList;
    }

    private String buildRequestString(String reportType, String id, List<String> msgList) {
        // A null or empty list yields null, which genRequestString returns unchanged as the
        // request body.
        if (msgList == null || msgList.isEmpty()) {
            return null;
        }
        // Computed once in seconds, so every entry in the batch shares the same receive_ts, taken
        // when the body is built. For messages m1 and m2 from sender S, the body is
        // {"sender":S,"classification":[{"receive_ts":T,"type":…,"msg":m1},{"receive_ts":T,"type":…,"msg":m2}]}.
        long receivedTime = System.currentTimeMillis() / 1000;
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("sender", id);
        ArrayList<Map<String, Object>> classificationList = new ArrayList<>();
        for (String msg : msgList) {
            Map<String, Object> smsMap = new HashMap<>();
            smsMap.put("receive_ts", receivedTime);
            smsMap.put("type", reportType);
            smsMap.put("msg", msg);
            classificationList.add(smsMap);
        }
        resultMap.put("classification", classificationList);
        JSONObject object = new JSONObject(resultMap);
        return object.toString();
    }

    @Override
    public void afterException(Exception e) {
        // A null exception returns at once; any other exception ends with its stack trace printed,
        // whatever its type or status.
        if (e == null) {
            return;
        }
        Logger2.info("_SymeNix", "report sms exception");
        if (e instanceof ServiceErrorException) {
            ServiceErrorException exception = (ServiceErrorException) e;
            Logger2.info("_SymeNix", "error code = " + exception.statusCode());
            // Only these two statuses trigger a token fetch, and only when canFetchToken allows
            // it; the fetch is marked in progress before it starts.
            if (exception.statusCode() == TOKEN_INVALID_ERROR || exception.statusCode() == INTERNAL_SERVER_ERROR) {
                if (AccessibilityBatchConfig.canFetchToken()) {
                    AccessibilityBatchConfig.setGettingToken(true);
                    NetworkJobManager njm = NetworkJobManager.getInstance(AppGlobals.appContext);
                    njm.startGetFmaToken();
                }
            }
        }
        e.printStackTrace();
    }

    @Override
    public String genRequestString() throws JSONException, ServiceErrorException {
        Logger2.debug("_SymeNix", "report sms start, senderId = " + id + ", sms = " + msgList);
        // Both headers are set before the body is built, so they are applied even when the body
        // comes back null.
        requestBuilder.header("Content-Type", "application/json");
        requestBuilder.header("Authorization", "Bearer " + AccessibilityBatchConfig.getToken());
        String jsonString = buildRequestString(this.reportType, this.id, this.msgList);
        return jsonString;
    }

    @Override
    public String processResponseBody(String responseBody) throws JSONException, ResponseDecodingException, ServiceErrorException, UnsupportedEncodingException, IOException {
        Logger2.debug("_SymeNix", "report sms success");
        return null;
    }
}
