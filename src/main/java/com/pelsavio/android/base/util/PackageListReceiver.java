/*
 * Keeps the shared package-name list AppGlobals.resultList in step with package add and remove
 * broadcasts, editing it only while holding AppUtils.lock.
 */
package com.pelsavio.android.base.util;

import app.log.AppGlobals;
import app.util.AppUtils;
import app.log.Logger2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageListReceiver extends BroadcastReceiver {
  @Override
  public final void onReceive(Context context, Intent intent) {
    // Broadcasts lacking a context, action or data URI are dropped without touching the list.
    if (context != null && intent != null && intent.getAction() != null && intent.getData() != null) {
      String action = intent.getAction();
      // The data URI has the form package:name, so the scheme-specific part is the bare package
      // name.
      String packageName = intent.getData().getSchemeSpecificPart();
      synchronized (AppUtils.lock) {
        List<String> packageList = AppGlobals.resultList;
        // If the list has not been built yet, nothing is recorded.
        if (packageList == null || packageName == null) {
          return;
        }

        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
          // Names already present are skipped, so a repeated broadcast adds no duplicate, and
          // hidden packages are never added.
          if (!packageList.contains(packageName)) {
            if (!AppUtils.isPackageHidden(context, packageName)) {
              packageList.add(packageName);
            }
          }
        }

        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
          // During an update the removal is followed by an add for the same name, so the entry is
          // kept.
          if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            Logger2.trace("For replacing, ignore it.");
          } else {
            // getPackageInfo with GET_UNINSTALLED_PACKAGES still resolves a package whose data was
            // kept, so only NameNotFoundException removes the name.
            try {
              // Still found when only partly uninstalled
              AppUtils.getPackageManager()
                  .getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);
              Logger2.info("Partly uninstalled app package name: " + packageName);
            } catch (PackageManager.NameNotFoundException e) {
              packageList.remove(packageName);
              Logger2.info("Uninstalled app package name: " + packageName);
            }
          }
        }
      }
    }
  }
}
