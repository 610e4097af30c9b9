/*
 * Kotlin Function1 callback that keeps BillingAppHelper's lists in step with package installs and
 * removals after loading. Both modes act only when the license is not expired, the EULA is
 * accepted and loadState is 2, which BillingAppLoader sets at the end of its last pass. Mode 0
 * takes a PackageAddedEvent and, for a package not in getAllPackageNames, starts TaskDispatcher in
 * mode 5 on a new thread. Any other mode takes a PackageRemovedEvent, drops the package from all
 * three lists under listLock and posts a change event for each removal.
 */
package app.billing2;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.service.PreferenceHelper;

import java.util.HashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import app.license.LicenseUtils;
import app.log.AppGlobals;
import app.overlay.OverlayDetector;
import app.workers.TaskDispatcher;

import com.pelsavio.appmanager.util.PackageAddedEvent;
import com.pelsavio.appmanager.util.PackageRemovedEvent;

public final class BillingEventHandler implements Function1 {
    public final int mode;
    public final BillingAppHelper helper;

    public BillingEventHandler(BillingAppHelper billingAppHelper, int mode) {
        this.mode = mode;
        this.helper = billingAppHelper;
    }

    /**
     * The argument must be the event type of the mode, or the cast throws; every path returns
     * Unit.INSTANCE as a Unit-returning Kotlin function needs.
     */
    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0: {
                PackageAddedEvent event = (PackageAddedEvent) obj;
                BillingAppHelper billingAppHelper = this.helper;
                String packageName = event.packageName;
                Context context = AppGlobals.appContext;
                if (!LicenseUtils.isLicenseExpired(context) && PreferenceHelper.getInstance(context).getEulaAccepted() && billingAppHelper.loadState == 2) {
                    // Packages already known are ignored, so a reinstall of a listed app starts no
                    // task.
                    if (!billingAppHelper.getAllPackageNames().contains(packageName)) {
                        new Thread(new TaskDispatcher(billingAppHelper, packageName, context, 5)).start();
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                BillingAppHelper billingAppHelper = this.helper;
                PackageRemovedEvent event = (PackageRemovedEvent) obj;
                String packageName = event.packageName;
                Context context = AppGlobals.appContext;
                if (!LicenseUtils.isLicenseExpired(context) && PreferenceHelper.getInstance(context).getEulaAccepted() && billingAppHelper.loadState == 2) {
                    boolean changed = false;
                    synchronized (billingAppHelper.listLock) {
                        // Walking each list from its end keeps the lower indices valid after a
                        // removal, so no entry is skipped.
                        for (int index = billingAppHelper.guardedApps.size() - 1; index >= 0; index--) {
                            AppItem appItem = (AppItem) billingAppHelper.guardedApps.get(index);
                            if (!TextUtils.isEmpty(appItem.packageName) && appItem.packageName.equals(packageName)) {
                                billingAppHelper.guardedApps.remove(appItem);
                                EventBus.getDefault().post(new AppLoadedEvent("launcher_finance_changed"));
                                changed = true;
                            }
                        }
                        for (int index = billingAppHelper.lockedApps.size() - 1; index >= 0; index--) {
                            AppItem appItem = (AppItem) billingAppHelper.lockedApps.get(index);
                            if (!TextUtils.isEmpty(appItem.packageName) && appItem.packageName.equals(packageName)) {
                                billingAppHelper.lockedApps.remove(appItem);
                                EventBus.getDefault().post(new AppLoadedEvent("launcher_shopping_changed"));
                                changed = true;
                            }
                        }
                        for (int index = billingAppHelper.purchasedApps.size() - 1; index >= 0; index--) {
                            AppItem appItem = (AppItem) billingAppHelper.purchasedApps.get(index);
                            if (!TextUtils.isEmpty(appItem.packageName) && appItem.packageName.equals(packageName)) {
                                billingAppHelper.purchasedApps.remove(appItem);
                                // The app is also removed from the saved others set, so that set
                                // no longer names it.
                                HashSet loadOthers = EvriVoPrefs.loadOthers();
                                loadOthers.remove(appItem.packageName);
                                EvriVoPrefs.saveOthers(loadOthers);
                                EventBus.getDefault().post(new AppLoadedEvent("launcher_others_changed"));
                                changed = true;
                            }
                        }
                    }
                    // The trusted list is refreshed only when at least one list lost an entry.
                    if (changed) {
                        OverlayDetector.refreshTrustedList();
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
