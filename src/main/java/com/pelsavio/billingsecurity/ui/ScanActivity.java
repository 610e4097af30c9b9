/*
 * Shows a title-less scan screen whose views change with the intent action. SCAN_START makes the
 * scan view visible and animates it, and SCAN_FINALIZE animates the final view; each gets its own
 * animation listener. The same handler serves the launching intent and later ones passed to
 * onNewIntent. BillingCheckManager.checking is true from onStart to onStop, and onStop finishes
 * the activity, so a stopped instance is never resumed.
 */
package com.pelsavio.billingsecurity.ui;

import app.log.AppLog;

import app.monitor.BillingCheckManager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelsavio.tmmssuite.tracker.BaseFragmentActivity;

import app.evrivo.ui.ScanActivityAnimationListener;

import app.util.AppUtils;

public class ScanActivity extends BaseFragmentActivity {

    public View topView;
    public View scanView;
    public View finalView;

    /**
     * A null intent, an empty action or an unrecognized action changes no views; only the first
     * two are logged.
     */
    public final void handleIntent(Intent intent) {
        if (intent == null) {
            AppLog.error("[ERROR] intent null");
        } else {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                AppLog.error("[ERROR] intent action null");
            } else if (action.equals("com.pelsavio.tmmssuite.action.SCAN_START")) {
                Animation animation = AnimationUtils.loadAnimation(this, 2130772023);
                animation.setAnimationListener(new ScanActivityAnimationListener(this, 0));
                scanView.setVisibility(0);
                scanView.startAnimation(animation);
            } else if (action.equals("com.pelsavio.tmmssuite.action.SCAN_FINALIZE")) {
                Animation animation = AnimationUtils.loadAnimation(this, 2130772021);
                animation.setAnimationListener(new ScanActivityAnimationListener(this, 1));
                finalView.startAnimation(animation);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        setContentView(2131558435);
        AppUtils.setupWindow(this);
        topView = findViewById(2131362793);
        scanView = findViewById(2131362794);
        finalView = findViewById(2131362921);
        handleIntent(getIntent());
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed while scanning.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public final void onStart() {
        // The flag is set before super.onStart and cleared before super.onStop, so it is already
        // true while the rest of the start work runs.
        BillingCheckManager.checking = true;
        super.onStart();
    }

    @Override
    public final void onStop() {
        BillingCheckManager.checking = false;
        super.onStop();
        finish();
    }
}
