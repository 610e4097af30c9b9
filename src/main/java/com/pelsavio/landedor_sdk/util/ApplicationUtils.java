/*
 * Static helpers that read facts about the app and device: the API level, the version name, a
 * user-agent string, an app label, storage sizes and the CPU name. Each call reads PackageManager,
 * StatFs, Build or /proc/cpuinfo afresh and keeps no state. Lookups that throw a caught exception
 * fall back to an empty string, the package name or Build.HARDWARE.
 */
package com.pelsavio.landedor_sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Device and app facts that the support-chat SDK sends to the support server. */
public final class ApplicationUtils {
    /**
     * Divisor for whole gibibytes. Integer division truncates, so 63.9 GiB reports as 63 and
     * anything under 1 GiB reports as 0.
     */
    private static final long GB = 1024L * 1024L * 1024L;

    private ApplicationUtils() {
    }

    /** Size of one storage volume, in whole GB. */
    public static final class VolumeStats {
        private final boolean primary;
        private final long totalGB;
        private final long freeGB;

        /**
         * The sizes are read once, when the object is built, so each VolumeStats is a snapshot.
         * Available bytes count only space the app may use, which can be less than the raw free
         * space.
         */
        VolumeStats(boolean primary, File path) {
            StatFs stat = new StatFs(path.getPath());
            this.primary = primary;
            this.totalGB = stat.getTotalBytes() / GB;
            this.freeGB = stat.getAvailableBytes() / GB;
        }

        public boolean isPrimary() {
            return primary;
        }

        public long getTotalGB() {
            return totalGB;
        }

        public long getFreeGB() {
            return freeGB;
        }
    }

    /**
     * True on API level 29 (Android 10) and above.
     */
    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** "package/version (Android release; manufacturer model)". */
    /** The app's versionName, or "" when the package cannot be read. */
    public static String getVerName(Context context) {
        try {
            // versionName is null when the manifest sets none, and then this returns null rather
            // than the empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getUserAgentInfo(Context context) {
        // Starts empty so that a failed lookup still yields a well-formed string such as
        // com.example.app/ (Android 13; Maker Model). A null versionName is concatenated as the
        // word null.
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; "
                + Build.MANUFACTURER + " " + Build.MODEL + ")";
    }

    /** The app's label, or the package name when it is not installed. */
    public static String packageName2AppName(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /** Internal storage first, then each removable volume the app can reach. */
    public static List<VolumeStats> getVolumeStats(Context context) {
        List<VolumeStats> volumes = new ArrayList<>();
        volumes.add(new VolumeStats(true, Environment.getDataDirectory()));
        // There is one entry per shared-storage volume, and an entry is null when that volume is
        // not available, hence the null check.
        File[] dirs = context.getExternalFilesDirs(null);
        for (File dir : dirs) {
            // Only removable volumes are added, so non-removable shared storage is left out of the
            // list.
            if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                volumes.add(new VolumeStats(false, dir));
            }
        }
        return volumes;
    }

    /** The "Hardware" or "model name" line of /proc/cpuinfo, else Build.HARDWARE. */
    public static String getCpuInfo() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            // Scans in file order and returns the first matching line that has a colon. A matching
            // line without a colon is skipped and the scan goes on.
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    int colon = line.indexOf(':');
                    if (colon >= 0) {
                        // For the line "Hardware\t: XYZ" this returns "XYZ", with the tab and
                        // spaces trimmed.
                        return line.substring(colon + 1).trim();
                    }
                }
            }
        } catch (IOException ignored) {
        }
        // Reached when the file cannot be read or when no line matches.
        return Build.HARDWARE;
    }
}
