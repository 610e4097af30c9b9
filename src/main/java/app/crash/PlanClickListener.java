/*
 * Handles package events for PreInstalledAppsActivity as a Kotlin one-argument function, with kind
 * deciding which event type invoke casts its argument to. Added and changed packages both go to
 * the activity's addPackage. Removed packages are taken out of the adapter, and then the size
 * label is refreshed or hidden.
 */
package app.crash;

import com.pelsavio.tmmspersonal.R;
import android.os.Build;
import android.text.TextUtils;

import app.log.Logger2;
import strings.StringUtils2;

import com.pelsavio.appmanager.ui.PreInstalledAppsActivity;
import com.pelsavio.appmanager.util.PackageAddedEvent;
import com.pelsavio.appmanager.util.PackageChangedEvent;
import com.pelsavio.appmanager.util.PackageRemovedEvent;
import com.pelsavio.appmanager.util.ChildCheckChangeListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PlanClickListener implements Function1 {
    public final PreInstalledAppsActivity activity;
    // 0: package added, 1: package removed, otherwise: package changed
    public final int kind;

    public PlanClickListener(PreInstalledAppsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        PreInstalledAppsActivity activity = this.activity;
        // Each branch logs the event and returns Unit.INSTANCE, the value a Kotlin function
        // without a result gives back.
        switch (this.kind) {
            case 0:
                PackageAddedEvent added = (PackageAddedEvent) obj;
                ChildCheckChangeListener sizeCache = PreInstalledAppsActivity.sizeCache;
                String packageName = added.packageName;
                Logger2.info(StringUtils2.joinParts("onPackageAdded: ", packageName, ", reason: ").append(added.eventType).toString());
                activity.addPackage(packageName);
                return Unit.INSTANCE;
            case 1:
                PackageRemovedEvent removed = (PackageRemovedEvent) obj;
                ChildCheckChangeListener sizeCache2 = PreInstalledAppsActivity.sizeCache;
                String packageName2 = removed.packageName;
                Logger2.info(StringUtils2.joinParts("onPackageRemoved: ", packageName2, ", reason: ").append(removed.eventType).toString());
                // Empty or null package names are ignored.
                if (!TextUtils.isEmpty(packageName2)) {
                    activity.adapter.removePackage(packageName2);
                    // Up to API 23 the label shows the adapter's total size after the removal; on
                    // later versions it is hidden.
                    if (Build.VERSION.SDK_INT <= 23) {
                        activity.countText.setText(activity.getString(R.string.manager_sorted_size, new Object[]{Logger2.formatSize(activity.adapter.totalSize())}));
                    } else {
                        activity.countText.setVisibility(8);
                    }
                }
                return Unit.INSTANCE;
            default:
                PackageChangedEvent changed = (PackageChangedEvent) obj;
                ChildCheckChangeListener sizeCache3 = PreInstalledAppsActivity.sizeCache;
                String packageName3 = changed.packageName;
                Logger2.info(StringUtils2.joinParts("onPackageChanged: ", packageName3, ", uid: ").append(changed.uid).toString());
                activity.addPackage(packageName3);
                return Unit.INSTANCE;
        }
    }
}
