/*
 * Rebuilds BillingAppHelper's three app lists in two passes on background threads. Mode 0 scans
 * installed packages and puts guard targets in category 12007 or 12019 into guardedApps or
 * lockedApps, then starts a new loader in mode 1. Mode 1 fills purchasedApps from the saved others
 * set plus BillingCheckManager's pending tags, skipping both category packages. It then sorts all
 * three lists, posts AppLoadedEvent and sets loadState to 2. Each pass holds listLock while it
 * changes the lists.
 */
package app.billing2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import app.log.AppGlobals;
import app.util.AppUtils;
import app.log.Logger2;
import app.log.PackageUtils;
import app.overlay.OverlayDetector;
import org.greenrobot.eventbus.EventBus;
import app.monitor.BillingCheckManager;
import app.callbacks2.VpnUtil;
import app.prefs.PrefsHolder;
import app.scan5.VersionedTag;
import app.graphics.DrawableUtils;

/**
 * mode picks the pass that run performs: 0 for the category pass, any other value for the others
 * pass.
 */
public final class BillingAppLoader implements Runnable {
    public final int mode;
    public final BillingAppHelper helper;
    public final Context context;

    public BillingAppLoader(BillingAppHelper billingAppHelper, Context context, int mode) {
        this.mode = mode;
        this.helper = billingAppHelper;
        this.context = context;
    }

    /**
     * Clears and refills guardedApps and lockedApps under listLock, then hands off to the others
     * pass.
     */
    private final void loadEvriVoApps() {
        BillingAppHelper billingAppHelper = this.helper;
        Context context = this.context;
        synchronized (billingAppHelper.listLock) {
            billingAppHelper.guardedApps.clear();
            billingAppHelper.lockedApps.clear();
            PackageManager packageManager = AppUtils.getPackageManager();
            ArrayList packageNames = PackageUtils.getInstalledPackages(context, true);
            // Analytics for added apps are sent only while evrivo_app_tracked is false; it is set
            // true at the end of the scan, so later loads send none.
            boolean tracked = PrefsHolder.prefs.getBoolean("evrivo_app_tracked", false);
            Iterator it = packageNames.iterator();
            while (it.hasNext()) {
                String packageName = (String) it.next();
                PackageInfo packageInfo = null;
                // A failed lookup is printed and leaves packageInfo null, which makes the check
                // below skip the package.
                try {
                    packageInfo = packageManager.getPackageInfo(packageName, 512);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A package is listed only when its info, application info and package name are
                // all present and isGuardTarget accepts it.
                if (packageInfo != null && packageInfo.applicationInfo != null && !TextUtils.isEmpty(packageInfo.applicationInfo.packageName) && billingAppHelper.isGuardTarget(context, packageInfo.applicationInfo)) {
                    String category = VpnUtil.getCategory(context, packageName);
                    // Category 12007 goes to guardedApps when its EvriVo flag is set. 12019 goes
                    // to lockedApps when its other flag is set. Any other category is left for
                    // mode 1.
                    boolean equals = "12007".equals(category);
                    if (equals) {
                        if (EvriVoPrefs.getFlag(packageInfo.applicationInfo.packageName)) {
                            AppItem appItem = new AppItem();
                            appItem.icon = DrawableUtils.resize(AppGlobals.appContext, packageInfo.applicationInfo.loadIcon(packageManager), 48);
                            appItem.label = (String) packageInfo.applicationInfo.loadLabel(packageManager);
                            appItem.packageName = packageInfo.applicationInfo.packageName;
                            billingAppHelper.guardedApps.add(appItem);
                            if (!tracked) {
                                FireBaseTracker.getInstance(context).trackEvriVoAppAdd(appItem.label, appItem.packageName, String.valueOf(packageInfo.versionCode));
                            }
                        }
                    } else if ("12019".equals(category) && EvriVoPrefs.getOtherFlag(packageInfo.applicationInfo.packageName)) {
                        AppItem appItem = new AppItem();
                        appItem.icon = DrawableUtils.resize(AppGlobals.appContext, packageInfo.applicationInfo.loadIcon(packageManager), 48);
                        appItem.label = (String) packageInfo.applicationInfo.loadLabel(packageManager);
                        appItem.packageName = packageInfo.applicationInfo.packageName;
                        billingAppHelper.lockedApps.add(appItem);
                        if (!tracked) {
                            FireBaseTracker.getInstance(context).trackEvriVoAppAdd(appItem.label, appItem.packageName, String.valueOf(packageInfo.versionCode));
                        }
                    }
                }
            }
            // Set even when no app was added, so the first scan is the only one that can report
            // apps.
            PrefsHolder.prefs.putBoolean("evrivo_app_tracked", true);
        }
        Logger2.log("Loading billing other app data");
        // The others pass starts only after this pass has left listLock, on its own thread.
        new Thread(new BillingAppLoader(billingAppHelper, context, 1)).start();
    }

    @Override
    public final void run() {
        HashSet hashSet;
        switch (this.mode) {
            case 0:
                loadEvriVoApps();
                return;
            default:
                BillingAppHelper billingAppHelper = this.helper;
                Context context = this.context;
                synchronized (billingAppHelper.listLock) {
                    billingAppHelper.purchasedApps.clear();
                    // The saved others set is merged with the non-empty tag names of the pending
                    // list; the set keeps one copy of each name.
                    hashSet = EvriVoPrefs.loadOthers();
                    ArrayList trackedApps = BillingCheckManager.pendingList;
                    if (trackedApps != null) {
                        Iterator it = trackedApps.iterator();
                        while (it.hasNext()) {
                            VersionedTag appTag = (VersionedTag) it.next();
                            if (!TextUtils.isEmpty(appTag.tagName) && !hashSet.contains(appTag.tagName)) {
                                hashSet.add(appTag.tagName);
                            }
                        }
                    }
                    // Each name is checked against its category first, so an app already in a
                    // category list never also lands in purchasedApps.
                    for (String packageName : (HashSet<String>) hashSet) {
                        String category = VpnUtil.getCategory(context, packageName);
                        // Packages in either EvriVo category are skipped, so no app lands in
                        // purchasedApps and a category list at once.
                        if (!"12007".equals(category) && !"12019".equals(category)) {
                            PackageManager packageManager = AppUtils.getPackageManager();
                            PackageInfo packageInfo;
                            try {
                                // A failed lookup is printed and leaves packageInfo null, so the
                                // package is skipped.
                                packageInfo = packageManager.getPackageInfo(packageName, 512);
                            } catch (Exception e) {
                                e.printStackTrace();
                                packageInfo = null;
                            }
                            if (packageInfo != null && packageInfo.applicationInfo != null && !TextUtils.isEmpty(packageInfo.applicationInfo.packageName) && billingAppHelper.isGuardTarget(context, packageInfo.applicationInfo)) {
                                AppItem appItem = new AppItem();
                                appItem.icon = DrawableUtils.resize(context, packageInfo.applicationInfo.loadIcon(packageManager), 48);
                                appItem.label = (String) packageInfo.applicationInfo.loadLabel(packageManager);
                                appItem.packageName = packageInfo.applicationInfo.packageName;
                                billingAppHelper.purchasedApps.add(appItem);
                            }
                        }
                    }
                    // Sorting happens only here, so the category lists from mode 0 are sorted once
                    // the others pass runs.
                    billingAppHelper.sortApps(billingAppHelper.guardedApps);
                    billingAppHelper.sortApps(billingAppHelper.lockedApps);
                    billingAppHelper.sortApps(billingAppHelper.purchasedApps);
                    // The event goes out while listLock is still held, before loadState becomes 2;
                    // loadState 2 is what BillingEventHandler waits for before reacting to package
                    // changes.
                    EventBus.getDefault().post(new AppLoadedEvent());
                    billingAppHelper.loadState = 2;
                    // The trusted list is refreshed only after all three lists are final.
                    OverlayDetector.refreshTrustedList();
                }
                return;
        }
    }
}
