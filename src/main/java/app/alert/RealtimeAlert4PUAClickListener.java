/*
 * Click handler for the RealtimeAlert4PUA alert, where the action code picks the path. Code 0
 * keeps the app: when the alert's fakeAdAlert flag is set, it logs the decision, publishes a trust
 * request on the event bus, trusts the package for overlay checks and schedules a reminder. It may
 * then show a close-notification prompt before finishing. Code 1 starts uninstalling, and any
 * other code queues the history entry for background work.
 */
package app.alert;

import kotlin.Lazy;
import app.coroutine.EventBus;
import app.coroutine.EventBusHolder;
import app.packages.TrustedAppRequest;
import app.log.AppGlobals;
import app.overlay.OverlayDetector;
import app.receiver.BackgroundTask;
import app.scan3.ScanRecordManager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelsavio.tmmssuite.antimalware.scan.CloseNotificationAlert;
import com.pelsavio.tmmssuite.antimalware.scan.RealtimeAlert4PUA;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

public final class RealtimeAlert4PUAClickListener implements View.OnClickListener {
    public final int action;
    public final RealtimeAlert4PUA alert;

    public RealtimeAlert4PUAClickListener(RealtimeAlert4PUA realtimeAlert4PUA, int action) {
        this.action = action;
        this.alert = realtimeAlert4PUA;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        boolean hasVirusName = true;
        RealtimeAlert4PUA realtimeAlert4PUA = this.alert;
        if (action != 0) {
            // Marks actionTaken before finishing; the alert closes right after launching the
            // system uninstall screen and does not wait for its outcome.
            if (action == 1) {
                int noValue = RealtimeAlert4PUA.NO_VALUE;
                FireBaseTracker.getInstance(AppGlobals.appContext).trackThreatScanAction("realtime_popup", "remove", null, realtimeAlert4PUA.appName, realtimeAlert4PUA.pkgName, "pua", realtimeAlert4PUA.virusName);
                realtimeAlert4PUA.actionTaken = true;
                String packageName = realtimeAlert4PUA.pkgName;
                realtimeAlert4PUA.startActivity(new Intent("android.intent.action.DELETE", Uri.parse("package:" + packageName)));
                realtimeAlert4PUA.finish();
            } else if (!TextUtils.isEmpty(realtimeAlert4PUA.historyId)) {
                new BackgroundTask(realtimeAlert4PUA, 3).execute(new Void[0]);
            }
        } else {
            if (realtimeAlert4PUA.fakeAdAlert) {
                FireBaseTracker.getInstance(realtimeAlert4PUA).trackSecurityScanTrustInfo(realtimeAlert4PUA.appName, realtimeAlert4PUA.pkgName);
                PackageManager packageManager = realtimeAlert4PUA.getPackageManager();
                PackageInfo packageInfo = null;
                // A package that is no longer installed throws here; the catch shows an error
                // toast and leaves packageInfo null, which skips every trust step below.
                try {
                    packageInfo = packageManager.getPackageInfo(realtimeAlert4PUA.pkgName, 0);
                } catch (Exception e) {
                    Toast.makeText(realtimeAlert4PUA.getApplicationContext(), 2131887997, 0).show();
                    e.printStackTrace();
                }
                if (packageInfo != null) {
                    // The result is logged as a detection only when a virus name exists; a null or
                    // empty virusName logs hasVirusName as false.
                    if (TextUtils.isEmpty(realtimeAlert4PUA.virusName)) {
                        hasVirusName = false;
                    }
                    ScanRecordManager.Companion.logScanResult(hasVirusName, realtimeAlert4PUA.pkgName, realtimeAlert4PUA.appName, packageInfo.versionCode, packageInfo.versionName, null, null, 0, realtimeAlert4PUA.behaviorLeak, realtimeAlert4PUA.virusName);
                    Lazy lazyInstance = EventBus.lazyInstance;
                    EventBus eventBus = EventBusHolder.get();
                    String appPackageName = realtimeAlert4PUA.pkgName;
                    EventBus.publish(eventBus, new TrustedAppRequest(appPackageName));
                    OverlayDetector.trustPackage(realtimeAlert4PUA.pkgName);
                    ScanAlertHelper.scheduleReminder(realtimeAlert4PUA);
                    Toast.makeText(realtimeAlert4PUA.getApplicationContext(), 2131887983, 0).show();
                }
            }
            // Runs whether or not the trust block ran; the prompt needs a non-null app context,
            // the dynamicScanNotification flag and API level 29 through 32, so API 33 and later
            // never show it.
            Context appContext = AppGlobals.appContext;
            if (appContext != null) {
                boolean dynamicScan = realtimeAlert4PUA.dynamicScanNotification;
                boolean showCloseAlert = (Build.VERSION.SDK_INT >= 29) && dynamicScan && Build.VERSION.SDK_INT < 33;
                if (showCloseAlert) {
                    CloseNotificationAlert.launch(appContext, 2, realtimeAlert4PUA.pkgName, realtimeAlert4PUA.appName, "source_alert");
                }
            }
            realtimeAlert4PUA.finish();
        }
    }
}
