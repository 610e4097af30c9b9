/*
 * Handles foreground-package reports from a task callback. Through the shared BillingCheckManager,
 * it posts a message when a new package of interest comes to the front.
 */
package app.monitor;

import android.os.Bundle;
import android.os.Message;

import app.billing2.BillingAppHelper;
import app.util.AppUtils;
import app.task4.TaskCallback;
import app.task4.TopPackageData;

import java.util.Set;

public final class PackageChangeListener implements TaskCallback {

    public final BillingCheckManager monitor;

    public PackageChangeListener(BillingCheckManager map) {
        this.monitor = map;
    }

    @Override
    public final void deliver(TopPackageData topPackage) {
        String fgPackage = topPackage.getPackageName();
        if (fgPackage == null) {
            return;
        }

        BillingCheckManager.currentPackage = fgPackage;

        Set<String> installed = BillingAppHelper.getInstance().getAllPackageNames();

        // The message is skipped when the previous foreground package was the monitor's
        // packageName, when the package is unchanged, or when it equals packageName or deviceId.
        boolean isOurTarget = this.monitor.targetName.equals(this.monitor.packageName);
        boolean isSameTarget = this.monitor.targetName.equals(fgPackage);
        boolean isOurPackage = fgPackage.equals(this.monitor.packageName);
        boolean isOurDevice = fgPackage.equals(this.monitor.deviceId);

        if (!isOurTarget && !isSameTarget && !isOurPackage && !isOurDevice) {
            // System apps pass only if BillingAppHelper lists them.
            if (!AppUtils.isSystemApp(this.monitor.context, fgPackage) || installed.contains(fgPackage)) {
                Message msg = new Message();
                msg.what = 0;
                Bundle data = new Bundle();
                data.putString("key_pkg_name", fgPackage);
                msg.setData(data);
                this.monitor.callback.sendMessage(msg);
                this.monitor.pendingName = fgPackage;
            }
        }

        // This is updated on every non-null delivery, so a package that stays in front triggers at
        // most one message.
        this.monitor.targetName = fgPackage;
    }
}
