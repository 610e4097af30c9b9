/*
 * Turns package install and uninstall broadcasts into behavior events for the scan engine.
 * onReceive takes the package name from the intent's data URI and picks a behavior type from the
 * action. sendBehaviorEvent nests a SYSTEM source, an APP target carrying the package name and the
 * event type into one bundle, which it hands to the ScanEngine singleton.
 */
package com.pelsavio.mars.marssdk.xdr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelsavio.mars.marssdk.scan.ScanEngine;

public class AppMonitorReceiver extends BroadcastReceiver {
    private static final String TAG = AppMonitorReceiver.class.getSimpleName();


    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null) return;
        final Uri data = intent.getData();
        // For a package broadcast the data URI has the form package:com.example.app, so its
        // scheme-specific part is the bare package name; without data the name stays null and is
        // still sent.
        String packageName = data != null ? data.getSchemeSpecificPart() : null;
        String action = intent.getAction();

        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                sendBehaviorEvent(packageName, ScanEngine.X_BEHAVIOR_TYPE.INSTALL);
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                sendBehaviorEvent(packageName, ScanEngine.X_BEHAVIOR_TYPE.UNINSTALL);
                break;
            // Any other action produces no event.
            default:
                //ignore
                break;
        }
    }

    public void sendBehaviorEvent(String packageName, ScanEngine.X_BEHAVIOR_TYPE x_type) {
        Bundle source = new Bundle();
        source.putString(ScanEngine.X_OBJ_TYPE.TYPE.name(), ScanEngine.X_OBJ_TYPE.SYSTEM.name());
        Bundle target = new Bundle();
        target.putString(ScanEngine.X_OBJ_TYPE.TYPE.name(), ScanEngine.X_OBJ_TYPE.APP.name());
        target.putString(ScanEngine.X_OBJ_ATTR.PACKAGE_NAME.name(), packageName);
        Bundle event = new Bundle();
        // The event bundle reuses the TYPE key and holds the enum's name, INSTALL or UNINSTALL.
        event.putString(ScanEngine.X_OBJ_TYPE.TYPE.name(), x_type.name());
        Bundle data = new Bundle();
        data.putBundle(ScanEngine.X_BUNDLE_KEY.SOURCE.name(), source);
        data.putBundle(ScanEngine.X_BUNDLE_KEY.TARGET.name(), target);
        data.putBundle(ScanEngine.X_BUNDLE_KEY.EVENT.name(), event);
        ScanEngine.getInstance().sendEvent(data);
    }
}
