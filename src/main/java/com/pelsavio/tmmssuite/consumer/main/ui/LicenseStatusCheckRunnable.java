/*
 * Checks the license bizType while the main entry activity is running, and acts only when it is
 * empty. If FirstTipActivity is showing, it posts a BizTypeMissingEvent on the event bus.
 * Otherwise, unless the feature flag or sss mode skips it, it runs or queues MainUIHelper's helper
 * runnable. MainUIHelper.busy works as a one-at-a-time guard: while it is set, the runnable is
 * added to items instead of being run.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.text.TextUtils;

import app.coroutine.EventBus;
import app.coroutine.EventBusHolder;
import guide.BizTypeMissingEvent;
import app.license.LicenseUtils;
import app.log.Logger2;
import app.sss.FeatureFlags;
import app.task3.DispatchRunnable;
import com.pelsavio.tmmssuite.consumer.main.ui.guide.FirstTipActivity;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.BaseAppCompatActivity;
import app.prefs.PrefsHolder;
import kotlin.Lazy;

public final class LicenseStatusCheckRunnable implements Runnable {
    public final MainUIHelper mainUIHelper;

    public LicenseStatusCheckRunnable(MainUIHelper mainUIHelper) {
        this.mainUIHelper = mainUIHelper;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainUIHelper mainUIHelper = this.mainUIHelper;
        BaseAppCompatActivity baseAppCompatActivity = mainUIHelper.mainEntry;
        // Does nothing when the entry is null or not running, so a check that runs after the
        // activity has stopped has no effect.
        if (baseAppCompatActivity != null && baseAppCompatActivity.isRunning()) {
            NetworkJobManager.LicenseInformation licenseInformation = LicenseUtils.getLicenseStatus2(mainUIHelper.mainEntry.getApplicationContext());
            Logger2.warn("MainUIHelper", "licenseStatus.bizType: " + licenseInformation.bizType);
            if (TextUtils.isEmpty(licenseInformation.bizType)) {
                if (FirstTipActivity.isShowing) {
                    Lazy lazyValue = EventBus.instanceHolder;
                    EventBus eventBus = EventBusHolder.get();
                    BizTypeMissingEvent event = new BizTypeMissingEvent();
                    eventBus.getClass();
                    EventBus.post(eventBus, event);
                    return;
                }
                if (!FeatureFlags.skipLicenseDialog()) {
                    String mode = PrefsHolder.getMode();
                    // The mode is compared ignoring case, so "SSS" and "sss" both skip the dialog,
                    // while a null mode does not.
                    if (mode == null || !mode.equalsIgnoreCase("sss")) {
                        Logger2.debug("MainUIHelper", "isShowingDialog " + mainUIHelper.busy);
                        boolean z = mainUIHelper.busy;
                        DispatchRunnable dispatchRunnable = mainUIHelper.helper;
                        if (z) {
                            mainUIHelper.items.add(dispatchRunnable);
                            Logger2.debug("MainUIHelper", "waiting");
                            return;
                        }
                        // busy is set before run(), so any check arriving while this dialog is
                        // active queues instead of showing a second one.
                        mainUIHelper.busy = true;
                        dispatchRunnable.run();
                        Logger2.debug("MainUIHelper", "is showing " + dispatchRunnable.toString());
                    }
                }
            }
        }
    }
}
