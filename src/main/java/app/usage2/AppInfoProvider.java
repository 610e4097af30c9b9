/*
 * Builds a RecentAppInfo for a user-installed or updated system app, and skips this app itself.
 * The record holds label, resized icon, version, installer, install time, code size and last-used
 * time. The last-used time is the larger of the app_freq row that AppFreqMonitor writes and the
 * system UsageStats entry. contextRef, packageManager, context and usageHelper must be set before
 * use; usageStats may be null.
 */
package app.usage2;

import app.log.AppLog;
import app.util.AppUtils;

import app.info.RecentAppInfo;

import app.crash.AppUsageFragment;

import app.graphics.DrawableUtils;

import com.pelsavio.appmanager.util.ChildCheckChangeListener;

import android.app.usage.UsageStats;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Map;

public final class AppInfoProvider {

    public static final String logTag = AppLog.getTag(AppInfoProvider.class);

    public SoftReference contextRef;
    public PackageManager packageManager;
    public ChildCheckChangeListener usageHelper;
    public AppUsageFragment resourceHelper;

    /**
     * Optional map from package name to UsageStats; when null, only the database time is used.
     */
    public Map usageStats;
    public boolean enabled;
    public Context context;

    /**
     * Returns null for a null PackageInfo, a missing ApplicationInfo, this app's own package, or a
     * preinstalled system app that was never updated.
     */
    public final RecentAppInfo buildAppInfo(PackageInfo paramPackageInfo) {
        if (paramPackageInfo != null) {
            ApplicationInfo appInfo = paramPackageInfo.applicationInfo;
            // contextRef must still hold a Context here, because its package name is read without
            // a null check.
            if(appInfo != null
                    && !appInfo.packageName.equals(((Context) this.contextRef.get()).getPackageName())) {
                // Skip preinstalled system apps unless they have been updated
                if (((appInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) <= 0)
                        || ((appInfo.flags & android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0)) {
                    android.content.pm.ApplicationInfo localApplicationInfo = paramPackageInfo.applicationInfo;
                    RecentAppInfo recentAppInfo =  new RecentAppInfo();
                    recentAppInfo.pkgName = localApplicationInfo.packageName;
                    recentAppInfo.appName = (String) localApplicationInfo.loadLabel(this.packageManager);
                    recentAppInfo.icon = DrawableUtils.resize(this.context, localApplicationInfo.loadIcon(this.packageManager), 48);
                    recentAppInfo.versionName = paramPackageInfo.versionName;
                    recentAppInfo.flags = appInfo.flags;
                    // Failures looking up the installer or code size are swallowed, leaving null
                    // and 0.
                    try {
                        recentAppInfo.installer = this.packageManager.getInstallerPackageName(localApplicationInfo.packageName);
                    } catch (Exception e) {
                    }
                    long installTime = paramPackageInfo.firstInstallTime;
                    // A missing firstInstallTime (0 or less) falls back to the APK file's
                    // modification time.
                    if (installTime <= 0) {
                        installTime = new File(paramPackageInfo.applicationInfo.sourceDir).lastModified();
                    }
                    recentAppInfo.installTime = installTime;
                    long codeSize = 0;
                    try {
                        codeSize = this.usageHelper.getCodeSize(localApplicationInfo.packageName);
                    } catch (Exception e) {
                    }
                    recentAppInfo.codeSize = codeSize;

                    String[] arrayOfString = new String[1];
                    arrayOfString[0] = localApplicationInfo.packageName;

                    // -1 means neither source has a time; the primary key means the query returns
                    // at most one row.
                    long lastUsedTime = -1L;
                    Cursor dbCursor = AppFreqDatabase.getInstance().getReadableDatabase()
                            .query("app_freq", new String[]{"last_used_time"}, "pkg_name =? ", arrayOfString,
                                    null, null, null);
                    if (dbCursor != null) {
                        if (dbCursor.moveToFirst()) {
                            lastUsedTime = dbCursor.getLong(dbCursor
                                    .getColumnIndex("last_used_time"));
                        }
                        dbCursor.close();
                    } else {
                        AppLog.error("app manager db query failed");
                    }

                    String localLogTag = logTag;
                    AppLog.debug(localLogTag, localApplicationInfo.packageName + " lastUsedTime in db: " + lastUsedTime);
                    Map usageStats = this.usageStats;
                    if (usageStats != null) {
                        UsageStats localUsageStats = (UsageStats) usageStats
                                .get(localApplicationInfo.packageName);
                        if (localUsageStats != null) {
                            AppLog.debug(localLogTag, localApplicationInfo.packageName + " lastUsedTime in sys: "
                                    + localUsageStats.getLastTimeUsed());
                            // Keeps the newer of the two times, e.g. database 1000 and system 2500
                            // give 2500.
                            lastUsedTime = Math.max(lastUsedTime, localUsageStats.getLastTimeUsed());
                        }
                    }
                    recentAppInfo.lastUsedTime = lastUsedTime;
                    AppLog.debug(localLogTag, recentAppInfo.toString());
                    return recentAppInfo;
                }
            }
            return null;
        }
        return null;
    }
}
