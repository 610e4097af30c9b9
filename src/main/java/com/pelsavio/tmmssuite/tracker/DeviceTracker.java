package com.pelsavio.tmmssuite.tracker;

import android.content.Context;
import android.os.Bundle;

/** Analytics events of the lost-device protection switches. */
public final class DeviceTracker {

    private DeviceTracker() {
    }

    /** The lost-device protection was switched "on" or "off". */
    public static void track(Context context, String status) {
        send(context, "ldp_protection", status);
    }

    public static void trackRemoteLocate(Context context, String status) {
        send(context, "ldp_remote_locate", status);
    }

    private static void send(Context context, String event, String status) {
        Bundle params = new Bundle();
        params.putString("status", status);
        FireBaseTracker.getInstance(context).sendAnalyticsEvent(event, params);
    }
}
