/*
 * Static helpers for package lookups, permission and feature gates, and day comparison. The
 * package lookups fall back to the package name or to 0 when the package cannot be read, each gate
 * combines checks from other components into one boolean, and isSameDay compares calendar days in
 * the device time zone.
 */
package app.billing2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.crash2.AppAuthManager;
import app.integrity.IntegrityHelper;
import app.renvedor.LocationHelper;
import app.log.Logger2;
import app.permission.util.SystemUtils;
import app.prefs.PrefsHolder;
import app.wifi.WifiProtectionChecker;

import com.pelsavio.android.base.accessibility.TmA11yService;
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication;
import com.pelsavio.tmmssuite.tracker.ABTest;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public abstract class AppUtils {

    public static final int defaultValue = 0;

    static {
        new SimpleDateFormat("MMM.dd,yyyy", Locale.ENGLISH);
        new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    }

    public static String getAppLabel(Context context, String packageName){
        // Any exception, including an unknown package, falls back to the package name, and so does
        // an empty label.
        try {
            PackageManager packageManager = context.getPackageManager();
            String label = (String)packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager);
            if (TextUtils.isEmpty(label)) {
                label = packageName;
            }
            return label;
        }catch (Exception e){
            e.printStackTrace();
        }
        return packageName;
    }

    public static String getVersionCode(Context context, String packageName){
        int versionCode = defaultValue;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName , PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            Logger2.error("Utility","getVersionCode Name not found",e);
        }
        return String.valueOf(versionCode);
    }


    public static boolean canRunProtection(Context context) {
        // Usage access, overlay permission and the accessibility service must all hold; from API
        // 26 on, fine location permission and enabled location are also required, while earlier
        // versions skip both.
        return SystemUtils.hasUsageStatsAccess(context) && SystemUtils.canDrawOverlays(context) && TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.instance) && (Build.VERSION.SDK_INT < 26 || SystemUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION") && LocationHelper.isLocationEnabled());
    }

    public static boolean isPromptEnabled(FragmentActivity activity) {
        boolean trustedWifi = WifiProtectionChecker.isTrustedWifi(activity);
        boolean checkExpired = IntegrityHelper.isCheckExpired();
        // True only when the wifi is trusted and the integrity check has not expired.
        return trustedWifi && !checkExpired;
    }

    public static boolean isSameDay(long first, long second) {
        // The diff test rejects pairs a full day or more apart before the day-index check. With
        // offset 0, times 0 and 86399999 share day index 0 and match, while 86400000 has index 1
        // and does not.
        long diff = first - second;
        return diff < 86400000L && diff > -86400000L
                && (first + TimeZone.getDefault().getOffset(first)) / 86400000L
                == (second + TimeZone.getDefault().getOffset(second)) / 86400000L;
    }

    public static boolean needFirstTipFirstMode() {
        boolean result;
        // Needs no partner onboarding, no opt-out trial and tip mode 2, plus one of: first launch,
        // a delayed first tip, or a first-tip step from 1 to 3.
        if (!AppAuthManager.isPartnerOnboard() && !ABTest.isOptOutTrial() && ABTest.getClassicTipMode() == 2
                && (PrefsHolder.isFirstLaunch() || PrefsHolder.prefs.getBoolean("is_delayed_first_tip", false)
                || PrefsHolder.getFirstTipStep() > 0 && PrefsHolder.getFirstTipStep() < 4)) {
            result = true;
        } else {
            result = false;
        }

        // The log line reads every input a second time instead of reusing the values that set
        // result.
        Logger2.info("needFirstTipFeatureFirstMode result:" + result + " AppAuth.isPartnerOnboard():" + AppAuthManager.isPartnerOnboard() + " ABTest.isOptOutTrial():" + ABTest.isOptOutTrial() + " ABTest.getClassicTipMode():" + ABTest.getClassicTipMode() + " SharedFileControl.isFirstLaunch():" + PrefsHolder.isFirstLaunch() + " SharedFileControl.isDelayedFirstTip():" + PrefsHolder.prefs.getBoolean("is_delayed_first_tip", false) + " SharedFileControl.getFirstTipStep():" + PrefsHolder.getFirstTipStep());
        return result;
    }
}
