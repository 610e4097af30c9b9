/*
 * Turns legacy category, action, label and value events and screen names into Firebase analytics
 * events. A static application context is the shared state: init and every method that calls it
 * (the aliases, trackActivity and trackEvent) set it, and screen tracking stays silent until one
 * of them has run. The visitor id lives apart from the events, in the private "tracker"
 * SharedPreferences.
 */
package com.pelsavio.tmmssuite.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.UUID;

/**
 * Event and page tracker of the legacy screens (category / action / label / value events and page
 * views). Each call is handed on to FireBaseTracker as one analytics event.
 */
public final class Tracker {
    public static final String CATEGORY = "UI";
    public static final String DEFAULT_CATEGORY = CATEGORY;
    public static final String EVENT_CATEGORY = "Event";
    public static final String PAGE_CATEGORY = "Page";
    public static final String UI_EVENT = "UIEvent";
    public static final String CATEGORY_UI = "UI";
    public static final String CATEGORY_CLICK = "Click";
    public static final String CATEGORY_BUTTON_CLICKED = "ButtonClicked";
    public static final String CATEGORY_SWITCH = "Switch";
    public static final String CATEGORY_TAB = "Tab";
    public static final String CATEGORY_SETTING = "Setting";
    public static final String CATEGORY_SETTINGS = "Settings";
    public static final String CATEGORY_SETTING_CHANGE = "SettingChange";
    public static final String CATEGORY_SETTING_CHANGED = "SettingChanged";
    public static final String CATEGORY_SCAN = "Scan";
    public static final String CATEGORY_CALL = "Call";
    public static final String CATEGORY_ANTISPAM = "AntiSpam";
    public static final String CATEGORY_PARENTAL = "ParentalControls";
    public static final String CATEGORY_WTP = "WTP";
    public static final String CATEGORY_IM = "IM";
    public static final String CATEGORY_IM_TAB = "IMTab";
    public static final String CATEGORY_WIFI_SECURITY = "WifiSecurity";
    public static final String SCAN_CATEGORY = "Scan";
    public static final String UPDATE_CATEGORY = "Update";
    public static String category = CATEGORY;

    private static final String PREFS_NAME = "tracker";
    private static final String KEY_VID = "vid";
    /**
     * Null until the first init. isEnabled and trackScreenWithUri read it to tell whether tracking
     * can run.
     */
    private static Context appContext;

    private Tracker() {
    }

    public static void init(Context context) {
        // Prefers the application context, so that this static field does not keep an activity
        // alive. It falls back to the given context only when getApplicationContext returns null.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void initialize(Context context) {
        init(context);
    }

    public static void register(Context context) {
        init(context);
    }

    public static void onActivityCreate(Activity activity) {
        init(activity);
    }

    public static void trackActivity(Activity activity) {
        init(activity);
        trackScreen(activity.getClass().getSimpleName());
    }

    /** Tracking runs once a context has been handed in. */
    public static boolean isEnabled() {
        return appContext != null;
    }

    /**
     * The category becomes the event name and is also repeated as a parameter. For example,
     * trackEvent(ctx, "Scan", "Start", "Manual", 1) sends an event named "Scan" with category
     * "Scan", action "Start", label "Manual" and value 1.
     */
    public static void trackEvent(Context context, String category, String action, String label, long value) {
        init(context);
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("action", action);
        params.putString("label", label);
        params.putLong(FirebaseAnalytics.Param.VALUE, value);
        FireBaseTracker.getInstance(appContext).sendAnalyticsEvent(category, params);
    }

    public static void track(Context context, String category, String action, String label, long value) {
        trackEvent(context, category, action, label, value);
    }

    public static void logEvent(Context context, String category, String action, String label, long value) {
        trackEvent(context, category, action, label, value);
    }

    public static void sendEvent(Context context, String category, String action, String label, long value) {
        trackEvent(context, category, action, label, value);
    }

    public static void trackScreenWithUri(String screenName, Uri uri) {
        // Unlike trackEvent, this does not call init. A screen tracked before any context has been
        // handed in, or a null name, is dropped with no error.
        if (appContext == null || screenName == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        // The "uri" parameter is added only when a uri is given. Every alias below passes null, so
        // they send only the screen name.
        if (uri != null) {
            params.putString("uri", uri.toString());
        }
        // Sent as Firebase's standard screen_view event, with the name in the screen_name
        // parameter.
        FireBaseTracker.getInstance(appContext).sendAnalyticsEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    public static void trackScreen(String screenName) {
        trackScreenWithUri(screenName, null);
    }

    public static void trackPageView(String pageName) {
        trackScreenWithUri(pageName, null);
    }

    public static void trackView(String viewName) {
        trackScreenWithUri(viewName, null);
    }

    public static void trackPage(String pageName) {
        trackScreenWithUri(pageName, null);
    }

    /** The visitor id of this install; made once, replaced when the server hands out a new one. */
    public static String getVid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String vid = prefs.getString(KEY_VID, null);
        // The first read makes a random UUID and stores it. Later reads return that same id until
        // updateVid replaces it. apply writes in the background, but the value returned here is
        // already final.
        if (vid == null) {
            vid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_VID, vid).apply();
        }
        return vid;
    }

    public static void updateVid(Context context, String vid) {
        // A null or empty id is ignored, so the stored visitor id is kept.
        if (vid != null && !vid.isEmpty()) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_VID, vid).apply();
        }
    }
}
