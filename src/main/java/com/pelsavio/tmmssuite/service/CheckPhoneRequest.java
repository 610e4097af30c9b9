/*
 * Sends a batch of phone numbers, with a bearer token, to the check-phone URL and posts each
 * returned rating to EventBus as a CheckResultHolder. When the token is empty and may be
 * requested, or a token fetch is already in progress, genRequestString queues the batch in a
 * static queue and throws -1. afterTokenFetched later posts every queued NumberGroup to EventBus.
 * afterException reacts only to failures of a request that was actually built. On 401 or 500 it
 * starts a token fetch and re-queues the batch. Otherwise it posts a "no_result" placeholder for
 * each number.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;
import app.log.AppGlobals;

import app.callblock.event.NumberGroup;
import app.callblock.event.CheckResultHolder;

import app.crash2.AppAuthManager;

import app.accessibility.AccessibilityBatchConfig;

import org.greenrobot.eventbus.EventBus;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up ratings for a batch of phone numbers. Each number's result is posted separately through
 * EventBus.getDefault().post. When no token is available yet, the batch is queued until afterTokenFetched() runs.
 */
public class CheckPhoneRequest extends HTTPPostJob {
    /**
     * This batch is sent as phone_numbers, carried into a NumberGroup when deferred, and used to
     * produce placeholder results on failure.
     */
    private ArrayList<String> numbers;
    private String checkType;
    /**
     * Set to true only after both token checks in genRequestString pass. afterException therefore
     * ignores exceptions thrown before a request existed.
     */
    private boolean needTriggerAfterException = false;

    private static final int TOKEN_INVALID_ERROR = 401;
    private static final int TOKEN_REQUEST_NOT_FINISH_ERROR = -1;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int RESULT_UNKNOWN_ERROR = 422;

    /**
     * Static, so deferred batches from every instance share one queue. checkAwait stops adding
     * once it holds 10 entries, and afterTokenFetched drains it.
     */
    private static Queue<NumberGroup> awaitToProcessQueue = new LinkedBlockingQueue<>();
    public CheckPhoneRequest(Boolean realAccountMode,
                             ArrayList<String> numbers,
                             String type,
                             String jobID
                             ) {
        super(realAccountMode, !realAccountMode, true,
                "com.pelsavio.tmmssuite.start.CheckPhoneRequest",
                "com.pelsavio.tmmssuite.start.CheckPhoneRequest.succ",
                "com.pelsavio.tmmssuite.start.CheckPhoneRequest.erro",
                ServiceConfig.HTTPS_CHECK_PHONE_URL,
                jobID);
        this.numbers = numbers;
        checkType = type;
    }

    /**
     * Hands each waiting batch to EventBus.getDefault().post in arrival order, leaving the queue empty.
     */
    public static void afterTokenFetched() {
        while (!awaitToProcessQueue.isEmpty()) {
            // Each queued NumberGroup goes out as an event; this method does not rebuild or resend
            // a CheckPhoneRequest itself.
            EventBus.getDefault().post(awaitToProcessQueue.poll());
        }
    }

    private static void checkAwait(NumberGroup numberGroup) {
        // With 9 batches waiting, a new one is added and the count becomes 10. With 10 waiting, an
        // 11th batch is silently dropped.
        if (awaitToProcessQueue.size() >= 10) {
            return;
        }
        awaitToProcessQueue.add(numberGroup);
    }

    @Override
    public void afterException(Exception ex) {
        // A null exception, an exception arriving while the flag is false, or any exception that
        // is not a ServiceErrorException produces no event at all.
        if (ex != null && needTriggerAfterException) {
            Logger2.error("_Callblock", "check phone exception");
            if (ex instanceof ServiceErrorException) {
                ServiceErrorException e = (ServiceErrorException) ex;
                Logger2.error("_Callblock", "error code = " + e.statusCode());
                // A 401 or a 500 means a new token is needed. The retry path is taken only if
                // another token request is currently allowed, and the batch is queued for replay
                // once the token arrives.
                if ((e.statusCode() == TOKEN_INVALID_ERROR || e.statusCode() == INTERNAL_SERVER_ERROR) && AccessibilityBatchConfig.canRequestToken()) {
                    AccessibilityBatchConfig.setGettingToken(true);
                    NetworkJobManager networkJobManager = NetworkJobManager.getInstance(AppGlobals.appContext);
                    networkJobManager.startGetFmaToken();
                    checkAwait(new NumberGroup(checkType, numbers));
                } else {
                    for (String number : numbers) {
                        // Every number still gets exactly one result event. The placeholder uses
                        // the input as both rawNumber and number, rating "no_result", empty
                        // strings, an empty category and no tags.
                        EventBus.getDefault().post(new CheckResultHolder(new Result(number, number, "no_result", "", "", new Result.Category("", ""), new ArrayList<>())));
                    }
                }
            }
        }
    }

    @Override
    public String genRequestString() throws JSONException, ServiceErrorException {
        // The token is empty and a fetch may be started, so this branch starts one and defers the
        // batch. The flag is not touched here, so on a fresh instance it is still false and
        // afterException ignores the -1.
        if (TextUtils.isEmpty(AccessibilityBatchConfig.getToken()) && AccessibilityBatchConfig.canRequestToken()) {
            Logger2.error("_Callblock", "empty token, get new token");
            AccessibilityBatchConfig.setGettingToken(true);
            NetworkJobManager networkJobManager = NetworkJobManager.getInstance(AppGlobals.appContext);
            networkJobManager.startGetFmaToken();
            checkAwait(new NumberGroup(checkType, numbers));
            throw new ServiceErrorException(TOKEN_REQUEST_NOT_FINISH_ERROR);
        }
        else if (AccessibilityBatchConfig.prefs.getBoolean("is_getting_token", false)) {
            Logger2.error("_Callblock", "is getting token, throw exception");
            // The batch is already queued, so the flag is cleared here to stop afterException from
            // queuing it again or posting placeholders for the -1.
            needTriggerAfterException = false;
            checkAwait(new NumberGroup(checkType, numbers));
            throw new ServiceErrorException(TOKEN_REQUEST_NOT_FINISH_ERROR);
        }

        needTriggerAfterException = true;
        JSONArray jsonNumbers = new JSONArray();
        for (String number : numbers) {
            jsonNumbers.put(number);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ca_id", AppAuthManager.getAccountCredential());
        map.put("check_type", checkType);
        // country_code is the same fixed "81" on every request, whatever the numbers are.
        map.put("country_code", "81");
        map.put("phone_numbers", jsonNumbers);
        JSONObject meta = new JSONObject();
        meta.put("device_id", PreferenceHelper.getInstance(AppGlobals.appContext).uid());
        map.put("metadata", meta);

        JSONObject jsonObject = new JSONObject(map);
        // The token is read again at build time and attached to this request's builder, not taken
        // from the earlier check.
        requestBuilder.header("Authorization", "Bearer " + AccessibilityBatchConfig.getToken());
        Logger2.debug("_Callblock", "path : " + jobURL);
        // The header is logged with a placeholder instead of the real token.
        Logger2.debug("_Callblock", "header : " + "Bearer " + "<redacted>");
        Logger2.debug("_Callblock", "request : " + jsonObject);
        return jsonObject.toString();
    }

    @Override
    public String processResponseBody(String resp) throws JSONException, ResponseDecodingException, ServiceErrorException, IOException {
        Logger2.debug("_Callblock", "processResponseBody : " + resp);
        JSONObject jsonObject = new JSONObject(resp);
        // A missing arbiter or results key throws JSONException before any result is posted.
        String arbiter = jsonObject.getString("arbiter");
        JSONArray jsonArray = jsonObject.getJSONArray("results");
        ArrayList<Result> results = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            Result result = Result.fromJson(item);
            // Results are posted one event per item, in the order of the results array.
            EventBus.getDefault().post(new CheckResultHolder(result));
        }
        return null;
    }

    /**
     * Holds one rated number. Every field is filled even when the JSON lacks it.
     */
    public static class Result {

        public String rawNumber;
        public String number;
        public String rating;
        public String country;
        public String displayName;
        public Category category;
        public ArrayList<String> tags;

        public Result(String rawNumber, String number, String rating, String country, String displayName, Category category, ArrayList<String> tags) {
            this.rawNumber = rawNumber;
            this.number = number;
            this.rating = rating;
            this.country = country;
            this.displayName = displayName;
            this.category = category;
            this.tags = tags;
        }

        /**
         * A missing string field becomes "". Missing or non-array tags become an empty list, and a
         * tag that cannot be read as a string is skipped. For example,
         * {"number":"123","category":{"main":"spam"}} gives rawNumber "", number "123",
         * Category("spam", "") and no tags.
         */
        public static Result fromJson(JSONObject json) {
            ArrayList<String> tags = new ArrayList<String>();
            JSONArray jsonArray = getJsonArray(json, "tags");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    String tag = jsonArray.getString(i);
                    tags.add(tag);
                } catch (Exception ignored) {
                }
            }
            return new Result(
                    getString(json, "raw_number")
                    , getString(json, "number")
                    , getString(json, "rating")
                    , getString(json, "country")
                    , getString(json, "display_name")
                    , new Category(
                    getString(getJsonObject(json, "category"), "main")
                    , getString(getJsonObject(json, "category"), "sub")
            )
                    , tags
            );
        }

        /**
         * Any failure, including a missing key or a wrong type, returns the empty array created
         * first.
         */
        private static JSONArray getJsonArray(JSONObject json, String key) {
            JSONArray value = new JSONArray();
            try {
                value = json.getJSONArray(key);
            } catch (Exception ignored) {
            }
            return value;
        }

        /**
         * Falls back to an empty object, so the category lookups below then yield "".
         */
        private static JSONObject getJsonObject(JSONObject json, String key) {
            JSONObject value = new JSONObject();
            try {
                value = json.getJSONObject(key);
            } catch (Exception ignored) {
            }
            return value;
        }

        /**
         * Returns "" when the key is missing or the lookup throws for any other reason.
         */
        private static String getString(JSONObject json, String key) {
            String value = "";
            try {
                value = json.getString(key);
            } catch (Exception ignored) {
            }
            return value;
        }

        public static class Category {

            /**
             * This field holds the JSON "main" value.
             */
            public String cat;
            public String sub;

            public Category(String cat, String sub) {
                this.cat = cat;
                this.sub = sub;
            }
        }
    }
}
