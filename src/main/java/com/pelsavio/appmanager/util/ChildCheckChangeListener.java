package com.pelsavio.appmanager.util;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.IOException;

/**
 * Looks up the code size of an installed package for the app manager lists. The lists store the
 * result as codeSize; callers catch a failed lookup and keep 0.
 */
public final class ChildCheckChangeListener {
    private final Context context;

    /** A null context is kept as is; each lookup then fails, and the callers keep a size of 0. */
    public ChildCheckChangeListener(Context context) {
        this.context = context;
    }

    /**
     * From API 26 the size is the package's app bytes from StorageStatsManager, which needs usage
     * access for other packages. Below API 26, or when that lookup is refused, it is the size of
     * the package's APK file.
     */
    public long getCodeSize(String packageName) throws PackageManager.NameNotFoundException {
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                StorageStatsManager manager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                StorageStats stats = manager.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle());
                return stats.getAppBytes();
            } catch (IOException | RuntimeException e) {
                // Falls through to the APK size.
            }
        }
        return new File(context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir).length();
    }

    /** The size shown for a pre-installed app: the same code size. */
    public long getSize(String packageName) throws PackageManager.NameNotFoundException {
        return getCodeSize(packageName);
    }
}
