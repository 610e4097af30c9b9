/*
 * target is cast on each broadcast to the type that its kind expects, so a receiver built with a
 * target of another type throws ClassCastException on its first broadcast, and a kind outside 2 to
 * 5 ignores every broadcast.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.permission;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.lock3.AppLockManager;
import app.scan.ui.ScanSettingsFragment;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.ParentalControlsActivity;
import common.CommonUtils;

/**
 * One receiver for several screens; the kind picks what a broadcast does there:
 * 2 the parental-controls screen's login results, 3 the scan settings' pattern update,
 * 4 the app-lock manager's and 5 the hidden lock activity's home or recent-apps key.
 */
public final class ScreenStateReceiver extends BroadcastReceiver {
    private final Object target;
    private final int kind;

    public ScreenStateReceiver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * Builds the same receiver with the kind first; the boolean is ignored.
     */
    public ScreenStateReceiver(int kind, Object target, boolean unused) {
        this(target, kind);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (kind) {
            case 2: {
                ParentalControlsActivity activity = (ParentalControlsActivity) target;
                CommonUtils.Companion.dismissProgressDialog();
                // The progress dialog is dismissed in both cases; the action ending in ".erro"
                // starts login with request code 101, and any other action counts as success and
                // re-enables the child rows.
                if ("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro".equals(action)) {
                    CommonUtils.Companion.startLogin(101, activity);
                } else {
                    activity.setChildClickableEnabled(true);
                }
                return;
            }
            case 3: {
                ScanSettingsFragment fragment = (ScanSettingsFragment) target;
                // A fragment that is no longer attached to an activity is left untouched.
                if (fragment.getActivity() != null) {
                    fragment.showIdleState();
                    fragment.refreshUpdateInfo();
                }
                return;
            }
            case 4:
            case 5: {
                if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    return;
                }
                String reason = intent.getStringExtra("reason");
                // Other reasons of a close-system-dialogs broadcast, and broadcasts with no reason
                // at all, are ignored.
                if (!"homekey".equals(reason) && !"recentapps".equals(reason)) {
                    return;
                }
                if (kind == 4) {
                    ((AppLockManager) target).resetLockStates();
                } else {
                    ((Activity) target).finish();
                }
                return;
            }
            default:
        }
    }
}
