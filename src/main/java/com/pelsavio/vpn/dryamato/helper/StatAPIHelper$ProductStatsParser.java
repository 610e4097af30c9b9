/*
 * Turns a stats response JSON string into a StatAPIHelper$ProductStatsResultObject. The
 * constructor keeps the string, and it is parsed only when parse runs. parse reads an optional
 * monthly blocked count under Response.Stats. For each item of Response.Products, it reads a
 * product type with used and saved byte counts for month, week, day and hour. Any JSON error ends
 * parsing early, but whatever was filled in before the error stays in the returned object.
 */
package com.pelsavio.vpn.dryamato.helper;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatAPIHelper$ProductStatsParser {
        /**
         * Raw JSON text; parse reads it again on each call, so parse can run more than once.
         */
        String jsonObj = null;

        public StatAPIHelper$ProductStatsParser(String jsonObjStr) {
            Log.d(StatAPIHelper.TAG, "traffic paring data: " + jsonObjStr);
            jsonObj = jsonObjStr;
        }

        public StatAPIHelper$ProductStatsResultObject parse() {
            // Stays null unless a Products key exists, so callers get null rather than an empty
            // list when the response has no product section.
            ArrayList productResultList = null;
            StatAPIHelper$ProductStatsResultObject resultObject = new StatAPIHelper$ProductStatsResultObject();

            try {
                JSONObject jsonObject = new JSONObject(jsonObj);
                // A missing Response object throws here, and the catch leads to an object whose
                // fields are all null.
                JSONObject response = jsonObject.getJSONObject("Response");

                if (response.has("Stats")) {
                    JSONObject wtpblocked = response.getJSONObject("Stats");
                    // Only this_month is read. A missing web_threat_blocked or this_month throws,
                    // and since that leaves the try block, Products is not parsed either.
                    String wtpBlockedMonthCount = wtpblocked.getJSONObject("web_threat_blocked").getString("this_month");
                    resultObject.wtpBlocked = new StatAPIHelper$UsageByDate();
                    resultObject.wtpBlocked.count = wtpBlockedMonthCount;
                    resultObject.wtpBlocked.dateType = StatAPIHelper$DataUsageType.THIS_MONTH;
                }

                if (response.has("Products")) {
                    JSONArray resultArray = response.getJSONArray("Products");
                    productResultList = new ArrayList();
                    // ProductType, bytes_used and bytes_saved are required in each item. A missing
                    // one throws, but the items already added are still returned, because the list
                    // is attached after the catch.
                    for (int i = 0; i < resultArray.length(); i++) {
                        StatAPIHelper$ProductStatsResult productStatsResult = new StatAPIHelper$ProductStatsResult();
                        JSONObject resultItem = resultArray.getJSONObject(i);
                        String productType = resultItem.getString("ProductType");

                        JSONObject bytes_used = resultItem.getJSONObject("bytes_used");
                        JSONObject bytes_saved = resultItem.getJSONObject("bytes_saved");

                        // Each time-window key is optional: if it is absent the count is null, but
                        // the StatAPIHelper$UsageByDate object is still created. For example,
                        // bytes_used {"this_month":"10"} with an empty bytes_saved gives a monthly
                        // used count of "10" and null for the other seven.
                        String bytes_used_this_month = bytes_used.has("this_month") ? bytes_used.getString("this_month") : null;
                        String bytes_saved_this_month = bytes_saved.has("this_month") ? bytes_saved.getString("this_month") : null;

                        String bytes_used_this_week = bytes_used.has("this_week") ? bytes_used.getString("this_week") : null;
                        String bytes_saved_this_week = bytes_saved.has("this_week") ? bytes_saved.getString("this_week") : null;

                        String bytes_used_this_day = bytes_used.has("this_day") ? bytes_used.getString("this_day") : null;
                        String bytes_saved_this_day = bytes_saved.has("this_day") ? bytes_saved.getString("this_day") : null;

                        String bytes_used_this_hour = bytes_used.has("this_hour") ? bytes_used.getString("this_hour") : null;
                        String bytes_saved_this_hour = bytes_saved.has("this_hour") ? bytes_saved.getString("this_hour") : null;

                        productStatsResult.productType = productType;
                        //bytes_saved
                        productStatsResult.bytesSavedThisMonth = new StatAPIHelper$UsageByDate();
                        productStatsResult.bytesSavedThisMonth.count = bytes_saved_this_month;
                        productStatsResult.bytesSavedThisMonth.dateType = StatAPIHelper$DataUsageType.THIS_MONTH;

                        //bytes_used
                        productStatsResult.bytesUsagedThisMonth = new StatAPIHelper$UsageByDate();
                        productStatsResult.bytesUsagedThisMonth.count = bytes_used_this_month;
                        productStatsResult.bytesUsagedThisMonth.dateType = StatAPIHelper$DataUsageType.THIS_MONTH;

                        //bytes_saved
                        productStatsResult.bytesSavedThisWeek = new StatAPIHelper$UsageByDate();
                        productStatsResult.bytesSavedThisWeek.count = bytes_saved_this_week;
                        productStatsResult.bytesSavedThisWeek.dateType = StatAPIHelper$DataUsageType.THIS_WEEK;

                        //bytes_used
                        productStatsResult.bytesUsagedThisWeek = new StatAPIHelper$UsageByDate();
                        productStatsResult.bytesUsagedThisWeek.count = bytes_used_this_week;
                        productStatsResult.bytesUsagedThisWeek.dateType = StatAPIHelper$DataUsageType.THIS_WEEK;

                        //bytes_saved
                        productStatsResult.bytesSavedThisDay = new StatAPIHelper$UsageByDate();
                        productStatsResult.bytesSavedThisDay.count = bytes_saved_this_day;
                        productStatsResult.bytesSavedThisDay.dateType = StatAPIHelper$DataUsageType.THIS_DAY;

                        //bytes_used
                        productStatsResult.bytesUsagedThisDay = new StatAPIHelper$UsageByDate();
                        productStatsResult.bytesUsagedThisDay.count = bytes_used_this_day;
                        productStatsResult.bytesUsagedThisDay.dateType = StatAPIHelper$DataUsageType.THIS_DAY;

                        //bytes_saved
                        productStatsResult.bytesSavedThisHour = new StatAPIHelper$UsageByDate();
                        productStatsResult.bytesSavedThisHour.count = bytes_saved_this_hour;
                        productStatsResult.bytesSavedThisHour.dateType = StatAPIHelper$DataUsageType.THIS_HOUR;

                        //bytes_used
                        productStatsResult.bytesUsagedThisHour = new StatAPIHelper$UsageByDate();
                        productStatsResult.bytesUsagedThisHour.count = bytes_used_this_hour;
                        productStatsResult.bytesUsagedThisHour.dateType = StatAPIHelper$DataUsageType.THIS_HOUR;

                        productResultList.add(productStatsResult);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();

            }
            // Runs after the catch on every path, so the caller receives a partly filled list, a
            // full one, or null.
            resultObject.productResultList = productResultList;
            return resultObject;
        }
    }
