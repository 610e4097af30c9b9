/*
 * Reacts to package change events on behalf of an AppUsageFragment, keeping its adapter's list in
 * step with installs and removals. The kind given at construction fixes the event: 0 casts the
 * argument to PackageAddedEvent and any other value to PackageRemovedEvent, so a handler must only
 * receive the matching event type. Both paths rebuild entries through the fragment's usageLoader
 * and add them with sorting, and both return Unit.INSTANCE because a Kotlin Function1 must return
 * a value.
 */
package app.crash;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.info.RecentAppInfo;
import app.util.AppUtils;
import app.log.Logger2;

import com.pelsavio.appmanager.util.PackageAddedEvent;
import com.pelsavio.appmanager.util.PackageRemovedEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PackageEventHandler2 implements Function1 {
    public final int kind;

    public final AppUsageFragment owner;

    public PackageEventHandler2(AppUsageFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object event) {
        AppUsageFragment owner = this.owner;
        switch (this.kind) {
            default: {
                PackageRemovedEvent packageRemovedEvent = (PackageRemovedEvent) event;
                int zero = AppUsageFragment.ZERO;
                String packageName = packageRemovedEvent.packageName;
                Logger2.debug("onPackageRemoved: " + packageName + ", reason: " + packageRemovedEvent.eventType);
                // The old entry is removed before any lookup, whatever the event type.
                owner.adapter.removeItem(packageName);
                // Event type 1 stops after the removal; other types look the package up again and
                // re-add it if it is still found.
                if (packageRemovedEvent.eventType != 1) {
                    PackageManager packageManager = AppUtils.getPackageManager();
                    // A failed lookup, such as for a package that no longer exists, is swallowed
                    // and the entry stays removed.
                    try {
                        PackageInfo packageInfo2 = packageManager.getPackageInfo(packageName, 0x2200); // 0x2200 = 8704
                        RecentAppInfo removedAppInfo = owner.usageLoader.loadAppInfo(packageInfo2);
                        // Only entries whose isSystemApp is false are re-added, and their names
                        // are recorded in pendingPackages.
                        if (removedAppInfo != null && !removedAppInfo.isSystemApp()) {
                            owner.pendingPackages.add(packageName);
                            owner.adapter.addItem(removedAppInfo, true);
                        }
                    } catch (Exception ex) {
                        // Ignored
                    }
                }
                return Unit.INSTANCE;
            }

            case 0: {
                PackageAddedEvent addedEvent = (PackageAddedEvent) event;
                int zero = AppUsageFragment.ZERO;
                String addedPackageName = addedEvent.packageName;
                Logger2.debug("onPackageAdded: " + addedPackageName + ", reason: " + addedEvent.eventType);
                // Events for this app's own package are ignored; getActivity must be non-null
                // here.
                if (!addedPackageName.equals(owner.getActivity().getPackageName())) {
                    PackageManager packageManager = AppUtils.getPackageManager();
                    try {
                        // Removing first means a package that is already listed ends up with a
                        // single, refreshed entry; if the lookup then fails, the old entry is
                        // already gone.
                        owner.adapter.removeItem(addedPackageName);
                        PackageInfo packageInfo = packageManager.getPackageInfo(addedPackageName, 0);
                        RecentAppInfo addedAppInfo = owner.usageLoader.loadAppInfo(packageInfo);
                        if (addedAppInfo != null) {
                            owner.adapter.addItem(addedAppInfo, true);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Logger2.error("onPackageAdded: " + addedPackageName + " is not found");
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
