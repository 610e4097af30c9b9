/*
 * Decides whether a package name counts as trusted. The constructor fills one set from the app's
 * own package, the launcher package from AppUtils and a fixed list. isTrusted first rejects empty
 * names and names containing a fixed substring, then accepts names in the set and names with a
 * fixed prefix.
 */
package app.security;

import app.util.AppUtils;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashSet;

public final class TrustedPackages {

    /**
     * Holds exact, case-sensitive names. The list repeats one entry, which the set holds only
     * once.
     */
    public final HashSet trustedPackages = new HashSet();

    public static final String[] TRUSTED_PACKAGES = {
            "android",
            "com.android.phone",
            "com.android.mms",
            "com.android.wallpaper",
            "com.sec.android.app.twlauncher",
            "com.htc.launcher",
            "com.android.launcher",
            "com.htc.android.wallpaper",
            "com.android.providers.telephony",
            "com.spritemobile.backup.semc2",
            "com.android.systemui",
            "com.android.omshome",
            "oms.mms",
            "com.google.android.gms.drive",
            "com.google.android.gms",
            "com.sec.android.app.controlpanel",
            "com.sec.android.app.GlanceView",
            "com.sec.android.widgetapp.activeapplicationwidget",
            "com.google.android.gsf",
            "com.android.providers.media",
            "com.android.providers.telephony",
            "com.google.android.apps.messaging",
            "com.google.android.ext.services",
            "com.google.android.ext.shared",
            "com.android.providers.calendar",
            "com.android.providers.contacts",
            "com.android.providers.downloads",
            "com.android.providers.downloads.ui",
            "com.android.providers.blockednumber",
            "com.android.printspooler",
            "com.android.gallery3d",
            "com.android.mtp",
            "com.android.contacts",
            "com.android.calendar",

            // Huawei
            "com.huawei.hwid",
            "com.huawei.wallet",
            "com.huawei.camera",
            "com.huawei.himovie",
            "com.huawei.android.hwpay",
            "com.huawei.appmarket",
            "com.huawei.android.hsf",
            "com.huawei.skytone",
            "com.huawei.hiskytone",
    };

    public TrustedPackages(Context context) {
        trustedPackages.add(context.getPackageName());
        // If this returns null, the set stores null, which isTrusted never looks up because empty
        // names return false first.
        trustedPackages.add(AppUtils.getLauncherPackage(context));

        for(String pkg : TRUSTED_PACKAGES) {
            trustedPackages.add(pkg);
        }
    }

    public final boolean isTrusted(String packageName) {

        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        // This check comes before the prefix test, so a name containing this substring is rejected
        // even though it also starts with the accepted prefix.
        if (packageName.contains("com.pelsavio.mars.test")) {
            return false;
        }

        // For example, a listed system provider name matches the set exactly, while any name
        // starting with the prefix passes without being listed.
        return trustedPackages.contains(packageName)
                || packageName.startsWith("com.pelsavio.");
    }
}
