/*
 * Reads app metadata out of APK files found under a directory tree and reports each result to a
 * listener fragment's handler. scanDirectory walks the tree recursively, counts `.apk` files
 * against maxCount and passes each one to parseApkInfo; when parsing yields nothing, it posts a
 * placeholder record instead. parseApkInfo uses the platform's hidden package parser through
 * reflection, resolving the reflected members once per process into static fields. If that lookup
 * failed, it uses the package manager's archive parser instead, and then compares the APK's
 * version code with any installed copy. Icon decoding is capped process-wide by a static counter
 * shared by all instances.
 */
package app.usage2;

import app.log.AppLog;
import app.util.AppUtils;

import app.crash.AppApkFragment;

import app.graphics.DrawableUtils;

import app.info.AppInfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

public final class ApkInfoLoader {

    public static final String
            logTag = AppLog.getTag(ApkInfoLoader.class);

    /**
     * Number of `.apk` files scanDirectory has met, including the one that trips the limit; only
     * ever incremented here.
     */
    public int
            count;
    /**
     * Upper bound on APKs handled per scan; with the default 0, the very first APK makes count 1 >
     * 0 and stops the scan.
     */
    public int
            maxCount;

    /**
     * Once true, every later scanDirectory call on this instance returns immediately.
     */
    public boolean
            limitReached = false;

    /**
     * Static and shared by all loaders; cleared once if any reflective lookup fails, after which
     * parseApkInfo uses the package-manager path.
     */
    public static boolean
            useReflectionParser = true;

    // 是否初始化过反射
    public static boolean
            reflectionInitialized = false;

    /**
     * PackageParser(String) constructor, resolved once and reused by every parse.
     */
    public static Constructor
            parserConstructor = null;

    /**
     * parsePackage(File, String, DisplayMetrics, int), invoked with the APK path and default
     * metrics.
     */
    public static Method
            parsePackageMethod = null;

    /**
     * AssetManager class and its addAssetPath method let parseApkInfo load the APK's own resources
     * so that its icon and label ids resolve.
     */
    public static Class
            assetManagerClass = null;

    public static Method
            addAssetPathMethod = null;

    /**
     * Process-wide count of decoded icons, never reset here; after MAX_ICON_LOADS icons, every
     * further APK gets no icon and is marked selected.
     */
    public static int
            iconLoadCount = 0;
    public static final int
            MAX_ICON_LOADS = 100;
    public static final int
            ICON_SIZE = 48;

    /**
     * Supplies resources, strings and a package manager for parsing; parseApkInfo returns null
     * while it is unset.
     */
    public FragmentActivity
            activity;
    /**
     * Used only to look up the installed version of the parsed package.
     */
    public PackageManager
            packageManager;
    public AppApkFragment
            listener;

    /**
     * Returns null for a null activity or path, a missing file, a name not ending in `.apk`
     * (case-insensitive, so "A.APK" passes) or a failed parse; otherwise returns a filled AppInfo.
     */
    public final AppInfo parseApkInfo(String filePath) {
        if (this.activity == null || filePath == null) {
            return null;
        }

        FragmentActivity localActivity = this.activity;
        AppInfo appInfo = null;
        File apkFile = new File(filePath);
        File file = new File(filePath);
        boolean exists = file.exists();
        if (exists && filePath.toLowerCase(Locale.getDefault()).endsWith(".apk")) {
            // The lookup runs once; reflectionInitialized is set even after a failure, so a failed
            // lookup is not retried and the fallback stays in force.
            if (!reflectionInitialized) {
                try {
                    Class<?> pkgParserCls = Class.forName("android.content.pm.PackageParser");
                    parserConstructor = pkgParserCls.getConstructor(String.class);
                    parsePackageMethod = pkgParserCls.getDeclaredMethod("parsePackage", new Class[]{File.class, String.class, DisplayMetrics.class, Integer.TYPE});
                    assetManagerClass = Class.forName("android.content.res.AssetManager");
                    addAssetPathMethod = assetManagerClass.getDeclaredMethod("addAssetPath", new Class[]{String.class});
                    // Any member that could not be resolved disables the reflective path for all
                    // later calls.
                    if (parserConstructor == null || parsePackageMethod == null
                            || assetManagerClass == null || addAssetPathMethod == null) {
                        useReflectionParser = false;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    useReflectionParser = false;
                }
                reflectionInitialized = true;
            }

            // The parsed package object is read reflectively through its applicationInfo field; a
            // null package or field only logs a warning and leaves appInfo null.
            if (useReflectionParser) {
                try {
                    Object pkgParser = parserConstructor.newInstance(new Object[]{filePath});
                    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
                    localDisplayMetrics.setToDefaults();
                    Object localObject3 = parsePackageMethod.invoke(pkgParser,
                            new Object[]{
                                    new File(
                                            filePath),
                                    filePath,
                                    localDisplayMetrics, Integer.valueOf(0)});
                    if (localObject3 == null) {
                        AppLog.warn(logTag, "pkgParserPkg is null for " + filePath);
                    } else {
                        Field appInfoFld = localObject3.getClass().getDeclaredField("applicationInfo");
                        if (appInfoFld.get(localObject3) == null) {
                            AppLog.warn(logTag, "appInfoFld is null for " + filePath);
                        } else {
                            ApplicationInfo apkFileInfoData = (ApplicationInfo) appInfoFld.get(localObject3);

                            // Wraps an AssetManager pointed at the APK in a Resources object that
                            // uses the activity's metrics and configuration, so resource ids from
                            // the APK's ApplicationInfo resolve against the APK and not this app.
                            Object localObject8 = assetManagerClass.newInstance();
                            addAssetPathMethod.invoke(localObject8, new Object[]{filePath});

                            Resources systemResources = localActivity.getResources();
                            Class<?>[] arrayOfClass = new Class[3];
                            arrayOfClass[0] = localObject8.getClass();
                            arrayOfClass[1] = systemResources.getDisplayMetrics().getClass();
                            arrayOfClass[2] = systemResources.getConfiguration().getClass();

                            Resources apkResources = Resources.class
                                    .getConstructor(arrayOfClass)
                                    .newInstance(localObject8, systemResources.getDisplayMetrics(), systemResources.getConfiguration());
                            appInfo = new AppInfo();
                            Drawable apkIcon;
                            if (apkFileInfoData != null) {
                                // An icon is decoded only when the APK declares one and the global
                                // cap is not yet reached; in every other case, including a decode
                                // failure, the record is marked selected and keeps no icon.
                                if (apkFileInfoData.icon != 0 && iconLoadCount < MAX_ICON_LOADS) {
                                    try {
                                        apkIcon = apkResources.getDrawable(apkFileInfoData.icon);
                                        appInfo.icon = DrawableUtils.resize(localActivity, apkIcon, ICON_SIZE);
                                        iconLoadCount++;
                                    } catch (Exception e2) {
                                        AppLog.warn(logTag, "Failed to get apk icon for " + filePath + ", " + e2.getMessage());
                                        appInfo.selected = true;
                                    }
                                } else {
                                    appInfo.selected = true;
                                }

                                // A label that is blank after trimming falls back to the package
                                // name; without a label resource, the file name up to its last dot
                                // is used, e.g. "/sdcard/Foo.v2.apk" gives "Foo.v2".
                                if (apkFileInfoData.labelRes != 0) {
                                    String APKName = (String) apkResources.getText(apkFileInfoData.labelRes);
                                    if (APKName.trim().length() == 0) {
                                        APKName = apkFileInfoData.packageName;
                                    }
                                    appInfo.appName = APKName;
                                } else {
                                    String apkFileName = new File(filePath).getName();
                                    appInfo.appName = apkFileName.substring(0, apkFileName.lastIndexOf("."));
                                }

                                appInfo.pkgName = apkFileInfoData.packageName;

                                // Version name and code come from a separate archive parse; if it
                                // returns null, both stay at their AppInfo defaults.
                                PackageInfo localPkgInfo = localActivity.getPackageManager().getPackageArchiveInfo(filePath, 1);
                                if (localPkgInfo != null) {
                                    appInfo.versionName = localPkgInfo.versionName;
                                    appInfo.versionCode = localPkgInfo.versionCode;
                                }
                            } else {
                                AppLog.warn(logTag, "apkFileInfoData is null for " + filePath);
                                appInfo = null;
                            }
                        }
                    }
                } catch (Exception localException6) {
                    // Any reflective or resource failure discards the partly built record.
                    AppLog.warn(logTag, "Failed to get apk info for " + filePath + ", " + localException6.getMessage());
                    appInfo = null;
                }
            }

            // Runs only when the reflective path is disabled; if the package manager cannot read
            // the archive, AppUtils.parsePackageArchive gets a second try on the absolute path.
            if ((!useReflectionParser) && appInfo == null) {
                try {
                    PackageManager localPackageManager = localActivity.getPackageManager();
                    PackageInfo localPkgInfo = localPackageManager.getPackageArchiveInfo(filePath, 1);
                    if (localPkgInfo == null) {
                        localPkgInfo = AppUtils.parsePackageArchive(file.getAbsolutePath());
                    }
                    if (localPkgInfo != null) {
                        appInfo = new AppInfo();
                        ApplicationInfo localOtherApplicationInfo = localPkgInfo.applicationInfo;
                        String APKName = null;
                        if (localOtherApplicationInfo != null) {
                            // Pointing both source dirs at the APK makes loadIcon and loadLabel
                            // read from the archive file.
                            localOtherApplicationInfo.sourceDir = filePath;
                            localOtherApplicationInfo.publicSourceDir = filePath;
                            if (iconLoadCount < MAX_ICON_LOADS) {
                                Drawable apkIcon = localOtherApplicationInfo.loadIcon(localPackageManager);
                                appInfo.icon = DrawableUtils.resize(localActivity, apkIcon, ICON_SIZE);
                                iconLoadCount++;
                            } else {
                                appInfo.selected = true;
                            }
                            String str = localOtherApplicationInfo.loadLabel(localPackageManager).toString();
                            APKName = (str == null ? localOtherApplicationInfo.name : str);
                        }
                        // Package name is the last fallback when no label or ApplicationInfo name
                        // was found.
                        appInfo.appName = (APKName == null ? localPkgInfo.packageName : APKName);
                        appInfo.pkgName = localPkgInfo.packageName;
                        appInfo.versionCode = localPkgInfo.versionCode;
                        appInfo.versionName = localPkgInfo.versionName;
                    }
                } catch (Exception localException7) {
                    localException7.printStackTrace();
                    appInfo = null;
                }
            }
            // A collection is requested after every APK that passed the existence and extension
            // check, whatever the parse outcome.
            System.gc();
        }

        // getPackageInfo throws when the package is not installed, which leaves state 2; e.g. APK
        // versionCode 12 against installed 10 gives 3, and 8 against 10 gives 4.
        if (appInfo != null) {
            PackageManager localPackageManager = this.packageManager;
            String APKName = appInfo.pkgName;
            // 1: same version installed, 2: not installed, 3: apk is newer, 4: apk is older
            int installState = 2;

            try {
                int i = localPackageManager.getPackageInfo(APKName, 0).versionCode;
                if (appInfo.versionCode == i) {
                    installState = 1;
                } else if (appInfo.versionCode > i) {
                    installState = 3;
                } else {
                    installState = 4;
                }
            } catch (Exception localException8) {
                AppLog.debug(logTag, "Failed to get install type, " + localException8.getMessage());
                installState = 2;
            }

            appInfo.installState = installState;
            appInfo.apkTime = apkFile.lastModified();
            // A file deleted since parsing reports size 0.
            appInfo.apkSize = (apkFile.exists() ? apkFile.length() : 0L);
            appInfo.filePath = filePath;
            appInfo.isSystem = true;
            String versionStr = appInfo.versionName;
            String statusDesc;
            // States 3 and 4 each get their own status string; states 1 and 2 share one. The
            // version name is the format argument, and the text is stored as searchKey.
            if (installState == 3) {
                statusDesc = localActivity.getString(2131886274, versionStr);
            } else if (installState == 4) {
                statusDesc = localActivity.getString(2131886275, versionStr);
            } else {
                statusDesc = localActivity.getString(2131886273, versionStr);
            }

            appInfo.searchKey = statusDesc;
        }
        return appInfo;
    }

    /**
     * Depth-first walk: directories are listed and each child is recursed into, and an empty or
     * unreadable listing (null) is skipped. Only files ending in `.apk` are counted and parsed.
     */
    public final void scanDirectory(File filePath) {
        if (limitReached) {
            return;
        }
        if (filePath.isFile()) {
            String str = filePath.getName();
            if (str.toLowerCase(Locale.getDefault()).endsWith(".apk")) {
                count += 1;
                // With maxCount 5, the sixth APK sets limitReached, posts message 30 once and is
                // itself not parsed.
                if (count > maxCount) {
                    limitReached = true;
                    if ((listener != null) && (listener.handler != null)) {
                        listener.handler.obtainMessage(30).sendToTarget();
                    }
                    return;
                }
                String apkPath = filePath.getAbsolutePath();
                AppInfo localAppInfo = parseApkInfo(apkPath);
                // Placeholder for an APK that could not be parsed: name from the file name, empty
                // version, install state 2, checked set, and a fixed status string.
                if (localAppInfo == null) {
                    localAppInfo = new AppInfo();
                    localAppInfo.appName = str.substring(0, str.lastIndexOf("."));
                    localAppInfo.versionName = "";
                    localAppInfo.installState = 2;
                    localAppInfo.apkTime = filePath.lastModified();
                    localAppInfo.apkSize = (filePath.exists() ? filePath.length() : 0L);
                    localAppInfo.filePath = apkPath;
                    localAppInfo.isSystem = true;
                    localAppInfo.searchKey = activity.getString(2131886272);
                    localAppInfo.checked = true;
                }
                AppLog.info(logTag, localAppInfo.toString());
                if (listener != null) {
                    // Each record, parsed or placeholder, is posted to the listener's handler as
                    // message 1 with the AppInfo as its object.
                    listener.handler.obtainMessage(1, localAppInfo).sendToTarget();
                }
            }
        } else {
            File[] fileList = filePath.listFiles();
            if (fileList != null && fileList.length > 0) {
                int length = fileList.length;
                for (int j = 0; j < length; j++) {
                    File apkFile = fileList[j];
                    scanDirectory(apkFile);
                }
            }
        }
    }
}
