package com.pelsavio.tmmssuite.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import app.log.AppGlobals;

/** The installed packages, and the system page where the user moves or uninstalls one. */
public final class PackageUtil {

    private PackageUtil() {
    }

    public static PackageManager getPackageManager() {
        return AppGlobals.appContext.getPackageManager();
    }

    /** Names of the installed packages, without the system's own apps when userOnly is set. */
    public static List<String> getInstalledPackages(Context context, boolean userOnly) {
        List<String> names = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            ApplicationInfo app = info.applicationInfo;
            if (userOnly && app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    && (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                continue;
            }
            names.add(info.packageName);
        }
        return names;
    }

    /** Opens the app's details page in the system settings, where it can be moved or uninstalled. */
    public static void handleAppAction(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
