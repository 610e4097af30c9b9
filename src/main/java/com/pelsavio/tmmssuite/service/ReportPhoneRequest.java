/*
 * Sends a phone-number feedback report as JSON with a bearer token, and holds reports back while
 * no token is usable. When the token is empty and a fetch is allowed, or a fetch is already marked
 * in progress, the report is added to a static queue shared by every instance and the build fails
 * with code -1. afterTokenFetched later drains that queue by posting each entry on the default
 * EventBus. If a built request fails with 401 or 500, afterException starts a new token fetch when
 * allowed and queues the report again. processResponseBody ignores the body and returns null.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import android.text.TextUtils;

import app.crash2.AppAuthManager;

import app.callblock.event.NumberInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import app.log.AppGlobals;
import app.accessibility.AccessibilityBatchConfig;

public class ReportPhoneRequest extends HTTPPostJob {

    private String number;
    private String feedbackType;
    private String category;

    /**
     * Becomes true only once genRequestString gets past both token checks, so afterException acts
     * only on failures of a request that was actually built. It starts false, and the in-progress
     * branch sets it back to false.
     */
    private boolean needTriggerAfterException = false;

    /**
     * Static, so reports queued by any instance wait here together. As a PriorityQueue without a
     * comparator, it polls in NumberInfo's natural ordering rather than insertion order.
     */
    private static Queue<NumberInfo> awaitToProcessQueue = new PriorityQueue<>();
    private static final int RESULT_UNKNOWN_ERROR = 422;
    private static final int TOKEN_INVALID_ERROR = 401;
    private static final int INTERNAL_SERVER_ERROR = 500;
    /**
     * A local code meaning the build stopped to wait for a token, not an HTTP status.
     */
    private static final int TOKEN_REQUEST_NOT_FINISH_ERROR = -1;

    /**
     * Empties the queue and reposts every waiting report on the EventBus. Call it after a
     * token has been fetched.
     */
    public static void afterTokenFetched() {
        // Each entry is removed as it is posted, so one call posts every queued report once; with
        // an empty queue it does nothing.
        while (!awaitToProcessQueue.isEmpty()) {
            NumberInfo numberInfo = awaitToProcessQueue.poll();
            EventBus.getDefault().post(numberInfo);
        }
    }

    private static void reportAwait(NumberInfo numberInfo) {
        awaitToProcessQueue.add(numberInfo);
    }

    public ReportPhoneRequest(Boolean retryWhenPossible, String number, String feedbackType, String category,
                              String jobID) {
        super(retryWhenPossible, !retryWhenPossible, true,
                "com.pelsavio.tmmssuite.start.ReportPhoneRequest",
                "com.pelsavio.tmmssuite.start.ReportPhoneRequest.succ",
                "com.pelsavio.tmmssuite.start.ReportPhoneRequest.erro",
                ServiceConfig.HTTPS_FEEDBACK_PHONE_URL,
                jobID);
        this.number = number;
        this.feedbackType = feedbackType;
        this.category = category;
    }

    @Override
    public void afterException(Exception e) {
        // Trace: a token is present, no fetch is in progress, the flag is set true and the server
        // returns 401. If canFetchToken allows, a fetch is started and marked in progress, and
        // this report is queued. Other exception types are only logged.
        if (e != null && needTriggerAfterException) {
            Logger2.info("_Callblock", "report phone exception");
            if (e instanceof ServiceErrorException) {
                ServiceErrorException exception = (ServiceErrorException) e;
                Logger2.info("_Callblock", "error code = " + exception.statusCode());
                if (exception.statusCode() == TOKEN_INVALID_ERROR || exception.statusCode() == INTERNAL_SERVER_ERROR) {
                    if (AccessibilityBatchConfig.canFetchToken()) {
                        AccessibilityBatchConfig.setGettingToken(true);
                        NetworkJobManager njm = NetworkJobManager.getInstance(AppGlobals.appContext);
                        njm.startGetFmaToken();
                        reportAwait(new NumberInfo(number, feedbackType, category));
                    }
                }
            }
        }
    }

    @Override
    public String genRequestString() throws JSONException, ServiceErrorException {
        // An empty token with fetching allowed starts a fetch and queues the report. If fetching
        // is not allowed, control falls through to the in-progress check below.
        if (TextUtils.isEmpty(AccessibilityBatchConfig.getToken()) && AccessibilityBatchConfig.canFetchToken()) {
            Logger2.info("_Callblock", "empty token, get new token");
            AccessibilityBatchConfig.setGettingToken(true);
            NetworkJobManager njm = NetworkJobManager.getInstance(AppGlobals.appContext);
            njm.startGetFmaToken();
            reportAwait(new NumberInfo(number, feedbackType, category));
            throw new ServiceErrorException(TOKEN_REQUEST_NOT_FINISH_ERROR);
        }
        // The in-progress state is read directly from the prefs key is_getting_token, with false
        // when the key is absent.
        if (AccessibilityBatchConfig.prefs.getBoolean("is_getting_token", false)) {
            Logger2.info("_Callblock", "is getting token, throw exception");
            needTriggerAfterException = false;
            reportAwait(new NumberInfo(number, feedbackType, category));
            throw new ServiceErrorException(TOKEN_REQUEST_NOT_FINISH_ERROR);
        }
        needTriggerAfterException = true;
        Map<String, Object> bodyKVs = new HashMap<>();
        bodyKVs.put("ca_id", AppAuthManager.getCaId());
        bodyKVs.put("feedback_type", this.feedbackType);
        // country_code is fixed to "81" for every report, and category is sent only when it is
        // non-empty.
        bodyKVs.put("country_code", "81");
        bodyKVs.put("phone_numbers", this.number);
        if (!TextUtils.isEmpty(category)) {
            bodyKVs.put("category", category);
        }
        JSONObject object = new JSONObject(bodyKVs);
        // The Authorization header uses the token as read at this point, after both checks have
        // passed.
        requestBuilder.header("Authorization", "Bearer " + AccessibilityBatchConfig.getToken());
        Logger2.debug("_Callblock", "path : " + this.jobURL);
        Logger2.debug("_Callblock", "request : " + object);
        return object.toString();
    }

    @Override
    public String processResponseBody(String responseBody) throws JSONException, ResponseDecodingException, ServiceErrorException, IOException {
        Logger2.debug("_Callblock", "processResponseBody : " + responseBody);
        return null;
    }
}
