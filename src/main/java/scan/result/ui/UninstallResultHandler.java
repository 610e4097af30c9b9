/*
 * A Kotlin Function1 callback that updates the AdviceUninstallResult list as results arrive, with
 * its behaviour fixed by the mode given at construction. Mode 0 takes an AppPackage, logs it,
 * removes its row, schedules a reminder and finishes the activity once no items remain. Mode 1
 * removes the row for a TrustedAppRequest's package, and any other mode removes the row matching
 * an AppRemovedEvent's path.
 */
package scan.result.ui;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.scanner.scandevice.AdviceUninstallResult;

import app.alert.ScanAlertHelper;

import app.log.Logger2;

import app.packages.AppPackage;

import app.packages.AppRemovedEvent;

import app.packages.TrustedAppRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UninstallResultHandler implements Function1 {
    public final int mode;
    public final AdviceUninstallResult activity;

    public UninstallResultHandler(AdviceUninstallResult activity, int resId) {
        mode = resId;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        AdviceUninstallResult activity = this.activity;
        switch (mode) {
            case 0:
            // The caller must pass the type that matches the mode; a mismatched value fails this
            // cast with ClassCastException.
            AppPackage pkg = (AppPackage) value;
            String tag = AdviceUninstallResult.TAG;
            Logger2.log("Result onPackageRemoved: " + pkg.packageName + ", reason: -1");
            activity.adapter.removeByPackageName(pkg.packageName);
            ScanAlertHelper.scheduleReminder(activity);
            // The empty check runs after the removal, so removing the last item finishes the
            // activity.
            if (activity.adapter.items.isEmpty()) {
                activity.emptyView.setVisibility(8);
                activity.finish();
            } else {
                activity.emptyView.setVisibility(View.VISIBLE);
            }

            // Every branch returns Unit.INSTANCE, because a Kotlin function with a Unit result
            // must return that object.
            return Unit.INSTANCE;
        case 1:
            TrustedAppRequest req = (TrustedAppRequest) value;
            activity.adapter.removeByPackageName(req.packageName);
            return Unit.INSTANCE;
        default:
            AppRemovedEvent fileReq = (AppRemovedEvent) value;
            activity.adapter.removeByPath(fileReq.path);
            return Unit.INSTANCE;
        }
    }
}
