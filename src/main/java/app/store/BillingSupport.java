package app.store;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.log.AppGlobals;

/** Whether in-app purchases can be made here: Google Play billing needs the Play Store app, installed and enabled. */
public final class BillingSupport {

    public static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private BillingSupport() {
    }

    public static boolean isBillingAvailable() {
        Context context = AppGlobals.appContext;
        if (context == null) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(PLAY_STORE_PACKAGE, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
