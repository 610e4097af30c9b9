/*
 * Receives device-administrator callbacks from the system and forwards two of them to the rest of
 * the app. A request to disable admin posts an UninstallProtectionEvent on the shared event bus,
 * records one with the analytics tracker, and then returns the warning text the system shows
 * before the user confirms. A failed screen-unlock password does the same with a DeviceAdminEvent.
 * Enable and disable only log and defer to the base class, and a successful password is ignored.
 */
package com.pelsavio.tmmssuite.featurelocker.receiver;

import app.coroutine.EventBusHolder;

import app.coroutine.EventBus;

import app.coroutine.AnalyticsTrackerFallback;

import app.log.Logger2;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.tmmspersonal.R;

import app.callblock3.UninstallProtectionEvent;
import app.callblock3.DeviceAdminEvent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import kotlin.Lazy;

public class TMMSDeviceAdminReceiver extends DeviceAdminReceiver {
    public static final String logTag = Logger2.tagOf(TMMSDeviceAdminReceiver.class);

    @Override // android.app.admin.DeviceAdminReceiver
    public final void onEnabled(Context context, Intent intent) {
        Logger2.debug(logTag, "device admin enabled");
        super.onEnabled(context, intent);
    }

    @Override // android.app.admin.DeviceAdminReceiver
    public final void onDisabled(Context context, Intent intent) {
        Logger2.debug(logTag, "Device admin disabled.");
        super.onDisabled(context, intent);
    }

    @Override // android.app.admin.DeviceAdminReceiver
    public final CharSequence onDisableRequested(Context context, Intent intent) {
        Logger2.debug(logTag, "try to disable admin");
        Lazy busInstance = EventBus.lazyInstance;
        // The bus and the tracker each get their own new event instance rather than sharing one
        // object.
        EventBus.post(EventBusHolder.get(), new UninstallProtectionEvent());
        Lazy trackerInstance = AnalyticsTrackerFallback.lazyInstance;
        AnalyticsTrackerFallback.track(AnalyticsTrackerFallback.getInstance(), new UninstallProtectionEvent());
        Logger2.debug(logTag, "after check uninstall protection");
        // The returned text is the warning the system displays before disabling goes ahead. Which
        // string is used depends only on whether Google Play services reports SUCCESS on this
        // device, and any other status picks evt_disable_admin.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS ? context.getString(R.string.evt_disable_alarm) : context.getString(R.string.evt_disable_admin);
    }

    /**
     * Left empty, so a correct password produces no event and only failures are reported.
     */
    @Override // android.app.admin.DeviceAdminReceiver
    public final void onPasswordSucceeded(Context context, Intent intent) {
    }

    @Override // android.app.admin.DeviceAdminReceiver
    public final void onPasswordFailed(Context context, Intent intent) {
        Lazy busInstance = EventBus.lazyInstance;
        EventBus.post(EventBusHolder.get(), new DeviceAdminEvent());
        Lazy trackerInstance = AnalyticsTrackerFallback.lazyInstance;
        AnalyticsTrackerFallback.track(AnalyticsTrackerFallback.getInstance(), new DeviceAdminEvent());
    }
}
