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

import tracking.TrackerProvider;

import lazy.LazyValue;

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
        LazyValue busInstance = EventBus.lazyInstance;
        EventBus.post(EventBusHolder.get(), new UninstallProtectionEvent());
        LazyValue trackerInstance = AnalyticsTrackerFallback.lazyInstance;
        AnalyticsTrackerFallback.track(TrackerProvider.get(), new UninstallProtectionEvent());
        Logger2.debug(logTag, "after check uninstall protection");
        return com.bumptech.glide.e_2.f(context) ? context.getString(R.string.evt_disable_alarm) : context.getString(R.string.evt_disable_admin);
    }

    @Override // android.app.admin.DeviceAdminReceiver
    public final void onPasswordSucceeded(Context context, Intent intent) {
    }

    @Override // android.app.admin.DeviceAdminReceiver
    public final void onPasswordFailed(Context context, Intent intent) {
        LazyValue busInstance = EventBus.lazyInstance;
        EventBus.post(EventBusHolder.get(), new DeviceAdminEvent());
        LazyValue trackerInstance = AnalyticsTrackerFallback.lazyInstance;
        AnalyticsTrackerFallback.track(TrackerProvider.get(), new DeviceAdminEvent());
    }
}
