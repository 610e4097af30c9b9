/*
 * Keeps the last reported web telemetry as process-wide static state: a URL, a category list, a
 * score and a padlock status. Every accessor holds the class monitor, so setData and clear change
 * all four fields under one lock. clear resets the URL to empty, the list to empty and the numbers
 * to zero.
 */
package com.pelsavio.tmmssuite.service;

import java.util.ArrayList;
import java.util.List;

public class WtpTelemetryData {
    private static String url = "";
    private static List<Integer> wcsCategories = new ArrayList();
    private static int wcsScore = 0;
    private static int padlockStatus = 0;

    public static synchronized void clear() {
        // The inner block takes the same class monitor the synchronized method already holds. Java
        // monitors are reentrant, so this nesting does not deadlock.
        synchronized (WtpTelemetryData.class) {
            url = "";
            wcsCategories.clear();
            wcsScore = 0;
            padlockStatus = 0;
        }
    }

    public static synchronized int getCategory() {
        synchronized (WtpTelemetryData.class) {
            // Only the first category is reported. An empty list yields 0, the same value that
            // setData treats as no category.
            if (wcsCategories.isEmpty()) {
                return 0;
            }
            return wcsCategories.get(0).intValue();
        }
    }

    public static synchronized int getPadlockStatus() {
        int i;
        synchronized (WtpTelemetryData.class) {
            i = padlockStatus;
        }
        return i;
    }

    public static synchronized int getScore() {
        int i;
        synchronized (WtpTelemetryData.class) {
            i = wcsScore;
        }
        return i;
    }

    public static synchronized String getUrl() {
        String str;
        synchronized (WtpTelemetryData.class) {
            str = url;
        }
        return str;
    }

    public static synchronized List<Integer> getWcsCategories() {
        ArrayList arrayList;
        synchronized (WtpTelemetryData.class) {
            // Returns a copy, so callers can change the list without touching the stored one.
            arrayList = new ArrayList(wcsCategories);
        }
        return arrayList;
    }

    /**
     * Reads the same field as getScore.
     */
    public static synchronized int getWcsScore() {
        int i;
        synchronized (WtpTelemetryData.class) {
            i = wcsScore;
        }
        return i;
    }

    public static synchronized void setData(String str, int category, int score, int status) {
        synchronized (WtpTelemetryData.class) {
            if (str == null) {
                str = "";
            }
            url = str;
            wcsCategories = new ArrayList();
            // A zero or negative category is dropped, so setData(url, 0, s, p) leaves the list
            // empty and getCategory then returns 0.
            if (category > 0) {
                wcsCategories.add(Integer.valueOf(category));
            }
            wcsScore = score;
            padlockStatus = status;
        }
    }

    public static synchronized void setData(String str, List<Integer> list, int score, int status) {
        synchronized (WtpTelemetryData.class) {
            if (str == null) {
                str = "";
            }
            url = str;
            // The list is copied, so later changes to the caller's list do not show here; null
            // becomes an empty list.
            wcsCategories = list != null ? new ArrayList(list) : new ArrayList();
            wcsScore = score;
            padlockStatus = status;
        }
    }
}
