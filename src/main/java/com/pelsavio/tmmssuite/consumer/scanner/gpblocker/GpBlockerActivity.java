/*
 * Blocker screen driven by three intent actions, handled at creation and again for each new intent
 * to the same instance. PREPARE plays a splash and then a spinner, MALWARE shows
 * AlertDialogFragment for a named package, and FINALIZE ends the scan. scanState carries progress
 * between these calls. When the dialog reports back, onDialogAction may record the package and
 * wakes any thread waiting on that package in ScanWaitRegistry.
 */
package com.pelsavio.tmmssuite.consumer.scanner.gpblocker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.scanner.ScannerSettings;
import debug.DebugLog;
import com.pelsavio.tmmssuite.settings.AntiTheftSettings;
import com.pelsavio.tmmssuite.tracker.BaseFragmentActivity;
import com.pelsavio.tmmssuite.util.DeviceLocale;

public class GpBlockerActivity extends BaseFragmentActivity implements
        DialogActionListener {

    /**
     * The field is static so AlertDialogFragment can read it while building its view. Each malware
     * intent overwrites it, with null if that intent has no URL extra.
     */
    public static String originalUrl = null;
    private String packageName;

    View spinnerView, splashView, bodyView;
    ScanState scanState;

    private void showMalwareAlert() {
        DebugLog.debug("call doAlertMalware");
        // SCAN_ANIM_END makes a later FINALIZE play the dismiss animation, and makes a splash that
        // is still running skip the spinner when it ends.
        scanState = ScanState.SCAN_ANIM_END;
        splashView.clearAnimation();
        spinnerView.clearAnimation();
        splashView.setVisibility(View.GONE);
        bodyView.setVisibility(View.GONE);

        // increase GP blocker counter
        int count = AntiTheftSettings.getGpBlockerCount();
        // Pre-increment stores the new value, so a stored count of 3 becomes 4.
        AntiTheftSettings.setGpBlockerCount(++count);

        AlertDialogFragment frag = new AlertDialogFragment();
        frag.show(getSupportFragmentManager(), null);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            DebugLog.error("[ERROR] intent null");
            finish();
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            DebugLog.error("[ERROR] intent action null");
            finish();
            return;
        }

        if (action.equals("com.pelsavio.tmmssuite.action.GP_SCAN_PREPARE")) {
            prepareScan();
        } else if (action.equals("com.pelsavio.tmmssuite.action.GP_SCAN_FINALIZE")) {
            finalizeScan();
        } else if (action.equals("com.pelsavio.tmmssuite.action.GP_SCAN_MALWARE")) {
            packageName = intent.getStringExtra(
                    "com.pelsavio.tmmssuite.extra.GP_SCAN_PACKAGE_NAME");
            if (TextUtils.isEmpty(packageName)) {
                DebugLog.error("[ERROR] package name not set");
                finish();
                return;
            }

            // The URL is set before showMalwareAlert so the dialog reads this intent's URL when it
            // builds its view.
            originalUrl = intent.getStringExtra("com.pelsavio.tmmssuite.extra.GP_SCAN_ORI_URL");

            showMalwareAlert();
        } else {
            DebugLog.error("[ERROR] unknown intent action");
            finish();
        }
    }

    private void finalizeScan() {
        DebugLog.debug("call doFinalizeScan");
        // During the spinner, the scan is only marked SCAN_END. After a malware alert, the body
        // animates out before the activity finishes. In IDLE or SCAN_END, the activity finishes at
        // once.
        if (scanState == ScanState.SCAN_ANIM_START) {
            scanState = ScanState.SCAN_END;
        } else if (scanState == ScanState.SCAN_ANIM_END) {
            finishWithAnim();
        } else {
            finish();
            DebugLog.error("[ERROR] activity state not correct");
        }
    }

    private void prepareScan() {
        // Only IDLE starts the splash, so a repeated PREPARE is just logged.
        if (scanState == ScanState.IDLE) {
            playSplashAnimation();
        } else {
            DebugLog.error("[ERROR] activity state not correct");
        }
    }

    private void playSplashAnimation() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.gp_blocker_splash);
        anim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The state is checked again because a malware intent may arrive while the splash
                // plays. Only if the state is still IDLE does the spinner start and the state
                // become SCAN_ANIM_START.
                if (scanState == ScanState.IDLE) {
                    spinnerView.startAnimation(AnimationUtils.loadAnimation(
                            GpBlockerActivity.this, R.anim.gp_blocker_spinner_rotate));
                    scanState = ScanState.SCAN_ANIM_START;
                } else {
                    DebugLog.error("[ERROR] activity state not correct");
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        splashView.setVisibility(View.VISIBLE);
        splashView.startAnimation(anim);
    }

    final void finishWithAnim() {
        DebugLog.debug("doFinishWithAnim");
        Animation anim = AnimationUtils.loadAnimation(this,
                R.anim.gp_blocker_scan_dismiss);
        anim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // finish waits for the end of the animation so the body stays on screen while it
                // plays.
                GpBlockerActivity.this.finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        bodyView.startAnimation(anim);
    }

    @Override
    public void onDialogAction(int resultCode) {
        // Only code 1 stores the package as GP_BLOCKER_LAST_PACKAGE.
        if (resultCode == 1) {
            ScannerSettings.getInstance().set(ScannerSettings.GP_BLOCKER_LAST_PACKAGE, packageName);
        }

        // wake up the thread waiting for the user's decision on this package
        Object lock = ScanWaitRegistry.locks.get(packageName);
        // notify must be called while holding the lock's monitor, and the result is stored first
        // so the woken thread finds it. If no lock is registered for this package, nothing is
        // stored.
        if (lock != null) {
            synchronized (lock) {
                ScanWaitRegistry.results.put(packageName, resultCode);
                lock.notify();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frag_gp_blocker_scan);

        DeviceLocale.apply(this);

        spinnerView = findViewById(R.id.iv_spinner);
        splashView = findViewById(R.id.iv_splash);
        bodyView = findViewById(R.id.ll_body);
        // State and package are reset before handleIntent, so the first intent is checked against
        // IDLE.
        scanState = ScanState.IDLE;
        packageName = null;

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.debug("Gp onNewIntent");
        // A new intent reuses this instance and its scanState, which is how the actions of one
        // scan act on the same state.
        handleIntent(intent);
    }
}
