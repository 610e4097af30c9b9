/*
 * Background work for the report main screen, chosen by mode and reported back to the activity
 * through its handler. Mode 0 checks whether every enabled supported VPN app has a cached category
 * and asks for a loading message if one does not. Any other mode reloads ReportDataManager, then
 * sets the activity's needRefresh flag under stateLock and asks for a refresh when the activity is
 * resumed.
 */
package app.report.listener;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;

import app.callbacks2.CategoryCache;
import app.callbacks2.CategoryMap;
import app.callbacks2.VpnUtil;
import app.guard.MessagingPackages;
import app.util.AppUtils;
import app.log.Logger2;

import com.pelsavio.appreport.activity.ReportMainActivity;

import report2.ReportDataManager;

import java.util.ArrayList;
import java.util.Set;

public final class ReportMainTask implements Runnable {
    public final int mode;
    public final ReportMainActivity activity;

    public ReportMainTask(ReportMainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only mode 0 is handled on its own, and every other value takes the data reload path.
        switch(this.mode) {
            case 0: {
                int zero = ReportMainActivity.ZERO_CONSTANT;
                ReportMainActivity activity = this.activity;
                long now0 = System.currentTimeMillis();
                MessagingPackages.refreshMonitoredPackages(activity);
                // The supported-apps map is fetched twice, once to copy its keys into a list and
                // once to test each app's category.
                Set keySet = VpnUtil.getSupportedAppsMap(activity).keySet();
                ArrayList appList = new ArrayList(keySet);
                CategoryMap appCat = VpnUtil.getSupportedAppsMap(activity);
                for(Object appObj: appList) {
                    String app = (String)appObj;
                    PackageInfo pkgInfo = AppUtils.getPackageInfo(app);
                    if(pkgInfo != null) {
                        ApplicationInfo info = pkgInfo.applicationInfo;
                        if(info != null) {
                            // Apps with no package info, no application info, a disabled state, or
                            // neither isNormal nor isShared are skipped without a category check.
                            if(info.enabled && (appCat.isNormal(app) || appCat.isShared(app))) {
                                String category = CategoryCache.getCachedCategory(app, true);
                                if(category == null || category.isEmpty()) {
                                    Logger2.info("ReportMainPage", "not all vpn app\'s category are cached, connect internet, loading...");
                                    // Message 3 goes to the activity's handler as soon as one
                                    // checked app has a null or empty cached category.
                                    activity.handler.sendEmptyMessage(3);
                                    // This break ends the whole scan, so at most one message 3 is
                                    // sent per run.
                                    break;
                                }
                            }
                        }
                    }
                }

                // The elapsed time is measured from just before the monitored packages are
                // refreshed, so it covers that refresh as well as the scan.
                Logger2.info("ReportMainPage", "judge if we should show loading popup cost:" + (System.currentTimeMillis() - now0) + "ms");
                return;
            }
            default: {
                Logger2.info("ReportMainPage", "loading data");
                // Message 3 is queued to arrive 1000 ms later, so it is sent even if the reload
                // finishes sooner.
                this.activity.handler.sendEmptyMessageDelayed(3, 1000);
                ReportDataManager.INSTANCE.reload();
                // The flag and the resumed check are made under stateLock, so the flag and message
                // 1 stay in step with the activity's lifecycle changes that use the same lock.
                synchronized(this.activity.stateLock) {
                    this.activity.needRefresh = true;
                    Handler handler = this.activity.handler;
                    if(handler != null && this.activity.isResumed) {
                        // Message 1 is sent only when the handler exists and the activity is
                        // resumed; otherwise needRefresh stays true for the activity to act on
                        // later.
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        }
    }
}
