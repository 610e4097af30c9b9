/*
 * Declares the callbacks a host app implements so the SDK can report message, session and
 * entry-visibility changes, ask the host to read or clear debug logs and setting values, and
 * forward analytics events.
 */
package com.pelsavio.landedor_sdk.watcher;

import android.os.Bundle;

import androidx.annotation.NonNull;

public abstract class LandeDorInteractHandler {
    public abstract void onClearMessge();
    public abstract void onNewMessge();

    public abstract boolean doClearTmmsDebugLog();
    public abstract boolean getTmmsDebugLog(boolean isBootCompleted);

    /**
     * get setting status
     */
    public abstract int getTmmsSettingStatus(String key);

    public abstract void onLandedorSessionStaChange(String session_id, int sessionState);
    public abstract void sendAnalyticsEvent(@NonNull String eventName, @NonNull Bundle params);
    public abstract void onLandedorEntryShow(boolean isShow);
}
