package com.pelsavio.tmmssuite.tracker;

import android.content.Context;
import android.os.Bundle;

/**
 * Follows the path of taps that leads a user to create an account: track(c) starts a path with its
 * entry point, trackStep(c) adds a step, and the outcome (success, failure with its reason, or
 * abandoned) is reported once as an analytics event with the path.
 */
public final class ClickTracker {
    private static final StringBuilder path = new StringBuilder();
    private static boolean tracking;

    private ClickTracker() {
    }

    /** Starts a new path at the given entry point. */
    public static synchronized void track(char entry) {
        path.setLength(0);
        path.append(entry);
        tracking = true;
    }

    public static synchronized void trackStep(char step) {
        if (tracking) {
            path.append(step);
        }
    }

    public static synchronized boolean isTracking() {
        return tracking;
    }

    public static synchronized void resetTracking() {
        path.setLength(0);
        tracking = false;
    }

    /** The reason reported for a server error code; no code is "unknown". */
    public static String getFailureReason(String errorCode) {
        return errorCode == null || errorCode.isEmpty() ? "unknown" : "error_" + errorCode;
    }

    public static void reportSuccess(Context context, String detail) {
        report(context, "success", detail);
    }

    public static void reportFailure(Context context, String reason) {
        report(context, "failure", reason);
    }

    /** The user left before the account was created. */
    public static void finishTracking(Context context) {
        report(context, "abandoned", null);
    }

    private static void report(Context context, String result, String detail) {
        String trackedPath;
        synchronized (ClickTracker.class) {
            if (!tracking) {
                return;
            }
            trackedPath = path.toString();
            resetTracking();
        }
        Bundle params = new Bundle();
        params.putString("path", trackedPath);
        params.putString("result", result);
        if (detail != null) {
            params.putString("detail", detail);
        }
        FireBaseTracker.getInstance(context).sendAnalyticsEvent("create_account_path", params);
    }
}
