/*
 * An activity that shows an app-lock screen for the package and class named in its intent extras.
 * It uses the OIDC view when AppAuthManager.isOidcEnabled() is true and the standard view
 * otherwise. The chosen view is held only through a weak reference, which onBackPressed uses to
 * pass back presses to the view's controller while the view still exists. Result and self-lock
 * callbacks are registered after the view is shown, and onDestroy resets the shared failed-attempt
 * counter.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen;

import strings.StringUtils2;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import app.lockscreen.listeners.AppSwitchListener;
import app.lockscreen.listeners.PackageCloseListener;

import app.crash2.AppAuthManager;

import java.lang.ref.WeakReference;

import app.lock2.AppLockCallbacks;

import app.lock4.AppLockBase;

import app.util.AppUtils;

public final class AppLockScreenActivity extends FragmentActivity {

    /**
     * Each onCreate sets only one of these two references, depending on the OIDC check.
     */
    public WeakReference oidcRef;
    public WeakReference lockScreenRef;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        AppUtils.prepareActivity(this);
        if (!AppAuthManager.isOidcEnabled()) {
            String extra;
            // Missing extras become empty strings before they reach the view.
            String pkgName = (extra = this.getIntent().getStringExtra("extra_pkg_name")) == null ? "" : extra;
            String tgtCls = (extra = this.getIntent().getStringExtra("extra_class_name")) == null ? "" : extra;
            AppLockScreenView lockScreenView = new AppLockScreenView(this, pkgName, tgtCls, false, this.getIntent().getBooleanExtra("extra_disable_fingerprint", false), null);
            this.lockScreenRef = new WeakReference(lockScreenView);
            this.setContentView(lockScreenView);
            lockScreenView.show();
            // After showing, fingerprint is switched off on the view whatever the extra passed to
            // the constructor said.
            lockScreenView.setFingerprintEnabled(false);
        } else {
            String extra;
            String pkgName = (extra = this.getIntent().getStringExtra("extra_pkg_name")) == null ? "" : extra;
            String tgtCls = (extra = this.getIntent().getStringExtra("extra_class_name")) == null ? "" : extra;
            ApplockScreenViewOIDC oidcView = new ApplockScreenViewOIDC(this, pkgName, tgtCls, false, this.getIntent().getBooleanExtra("extra_disable_fingerprint", false), null);
            this.oidcRef = new WeakReference(oidcView);
            this.setContentView(oidcView);
            oidcView.show();
            oidcView.setFingerprintEnabled(false);
        }

        AppLockCallbacks.registerResultCallback(new AppSwitchListener(this, 1), this);
        AppLockCallbacks.registerSelfLockCallback(new PackageCloseListener(this, 0), this);
    }

    @Override
    public final void onBackPressed() {
        String pkgName = this.getIntent().getStringExtra("extra_pkg_name");
        if (pkgName != null && StringUtils2.contains(pkgName, "_", false)) {
            if (!AppAuthManager.isOidcEnabled()) {
                // The reference can be null if the OIDC check gave a different answer in onCreate,
                // or its view may already be collected; either way the back press does nothing.
                WeakReference viewRef = this.lockScreenRef;
                if (viewRef != null) {
                    AppLockScreenView lockScreenView = (AppLockScreenView) viewRef.get();
                    if (lockScreenView != null) {
                        lockScreenView.getPinController().handleBack();
                    }
                }
            } else {
                WeakReference lockScreenRef = this.oidcRef;
                if (lockScreenRef != null) {
                    ApplockScreenViewOIDC oidcRef = (ApplockScreenViewOIDC) lockScreenRef.get();
                    if (oidcRef != null) {
                        oidcRef.getController().handleBack();
                    }
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The static counter is reset so the next lock screen starts again from zero failed
        // attempts.
        AppLockBase.failedAttempts = 0;
    }
}
