/*
 * Static helpers that put realtime scan findings in front of the user. startRealtimeAlert launches
 * the alert activity, or, when overlays are blocked on Android 10 or later, falls back to
 * showScanDetailNotification, which posts a notification that opens the detail screen. The other
 * helpers show the conflict dialog, broadcast a toast request through a receiver registered once
 * per process, insert a reminder usage record and read the shared scan-running flag.
 */
package app.alert;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import app.database.migration.UsageManager;

import app.log.AppGlobals;
import app.log.DeviceUtil2;
import app.log.Logger2;
import app.notification.NotificationDispatcher;
import app.permission.util.SystemUtils;
import app.scan3.ScanRecordManager;
import app.scan6.ScanState2;
import app.util.AppUtils;
import scanentry.ScanHistoryItem;

import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanDetailActivity;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanToastReceiver;

public abstract class ScanAlertHelper {
    /**
     * Null until the first showToast call, which creates and registers it; later calls reuse it.
     */
    public static ScanToastReceiver toastReceiver;
    public static final ScanRecordManager alertSender = new ScanRecordManager();

    // Used instead of the alert activity when overlays are not allowed
    public static void showScanDetailNotification(Context context, ScanHistoryItem historyItem, boolean newLeakUpdate) {
        // With a null history item the intent carries no scan extras, so the detail screen opens
        // without them; the newer leak extras are added only when newLeakUpdate is true.
        Intent intent = new Intent(context, ScanDetailActivity.class);
        if (historyItem != null) {
            intent.putExtra("KEY_VIRUS_NAME", historyItem.virusName);
            intent.putExtra("KEY_PACKAGE_NAME", historyItem.packageName);
            intent.putExtra("KEY_APP_NAME", historyItem.appName);
            intent.putExtra("KEY_FILE_PATH", historyItem.fileLocate);
            intent.putExtra("KEY_TYPE", historyItem.appType);
            intent.putExtra("KEY_VIRUS_TYPE", AppUtils.getVirusType(historyItem));
            intent.putExtra("KEY_LEAK_BITS", historyItem.marsLeak);
            intent.putExtra("KEY_BEHAVIOR_BITS", historyItem.behaviorLeak);
            intent.putExtra("KEY_FROM_REALTIME", true);
            if (newLeakUpdate) {
                intent.putExtra("KEY_NEW_ADD_LEAK_BITS", historyItem.marsNewAddLeak);
                intent.putExtra("KEY_NEW_ADD_LEAK_LEVEL", historyItem.marsNewAddPrivacyLevel);
            }
        }
        intent.setFlags(335544320);
        String title = context.getString(2131887979);
        String content = context.getString(2131888279);
        // Resource entry names, not the display text, are stored with the notification extras and
        // in the dispatcher record.
        String titleEntryName = context.getResources().getResourceEntryName(2131887979);
        String contentEntryName = context.getResources().getResourceEntryName(2131888279);
        // The same id 52136 serves as PendingIntent request code, notification id and dispatcher
        // record id, so posting again replaces the earlier notification of this kind.
        SystemUtils.putNotificationExtras(52136, titleEntryName, contentEntryName, intent);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= 23) {
            pendingIntent = PendingIntent.getActivity(context, 52136, intent, 201326592);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 52136, intent, 134217728);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "TMMS_NOTIFICATION_CHANNEL_SHOW_BADGE");
        builder.setTicker(title);
        AppUtils.applyNotificationStyle(3, builder, context);
        AppUtils.setNotificationContent(builder, title, content, pendingIntent);
        SystemUtils.applyDeleteIntent(52136, titleEntryName, contentEntryName, builder);
        Notification notification = builder.build();
        // Flags and contentIntent are set directly on the built notification, overriding what the
        // builder produced.
        notification.flags = 16;
        notification.contentIntent = pendingIntent;
        ((NotificationManager) context.getSystemService("notification")).notify(52136, notification);
        NotificationDispatcher.instance.recordNotification(52136, 2131231477, titleEntryName, contentEntryName, intent, 1, true, 2);
    }

    public static boolean isScanInProgress() {
        return ScanState2.running.get();
    }


    public static void scheduleReminder(Context context) {
        // A null context is ignored; otherwise one usage row is inserted, stamped with the current
        // time.
        if (context == null) {
            return;
        }
        UsageManager.getInstance(context).insertUsage(System.currentTimeMillis(), 0, 0, 0, 1, "");
    }

    public static void startRealtimeAlert(Context context, String virusName, String appName, String packageName, boolean isRansom, boolean highPrivacy, boolean highPrivacyNewUpdate, String historyId, ScanHistoryItem scanHistoryItem, int privacyLevel, String filePath) {
        // The fallback needs both conditions, overlays not allowed and Android 10 or later; on
        // older versions the activity starts even without overlay permission.
        if (!SystemUtils.canDrawOverlays(context) && DeviceUtil2.isAndroid10OrLater()) {
            showScanDetailNotification(context, scanHistoryItem, highPrivacyNewUpdate);
            return;
        }
        // scanHistoryItem feeds only the notification fallback; this path passes the details as
        // separate extras and names the alert class by string.
        Intent intent = new Intent();
        intent.addFlags(268435456);
        intent.addFlags(67108864);
        intent.addFlags(8388608);
        intent.setClassName(context.getPackageName(), "com.pelsavio.tmmssuite.antimalware.scan.RealtimeAlert");
        intent.putExtra("MalwareVirusName", virusName);
        intent.putExtra("MalwareHistoryId", historyId);
        intent.putExtra("MalwareAppName", appName);
        intent.putExtra("MalwarePackageName", packageName);
        intent.putExtra("IsRansom", isRansom);
        intent.putExtra("HighPrivacy", highPrivacy);
        intent.putExtra("HighPrivacyNewUpdate", highPrivacyNewUpdate);
        intent.putExtra("PrivacyLevel", privacyLevel);
        intent.putExtra("FilePath", filePath);
        context.startActivity(intent);
    }

    public static void showConflictDialog(Context context) {
        // A null context falls back to the application context held in AppGlobals.
        if (context == null) {
            context = AppGlobals.appContext;
        }
        Intent intent = new Intent();
        intent.addFlags(268435456);
        intent.addFlags(8388608);
        intent.setClassName(context.getPackageName(), "com.pelsavio.tmmssuite.antimalware.scan.ConflictDialog");
        // Conflict type 2 is fixed for every call from this helper.
        intent.putExtra("Au_Scan_Conflict_Type", 2);
        context.startActivity(intent);
    }

    public static void showToast(Context context, String appName) {
        // The receiver is registered before the first broadcast is sent, so even the first toast
        // request reaches it; the static field keeps it from being registered again.
        if (toastReceiver == null) {
            toastReceiver = new ScanToastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.pelsavio.tmmssuite.antimalware.show_toast");
            ScanToastReceiver scanToastReceiver = toastReceiver;
            int receiverFlags = AppUtils.receiverFlags;
            Logger2.registerReceiver(context, scanToastReceiver, intentFilter);
        }
        Intent intent = new Intent("com.pelsavio.tmmssuite.antimalware.show_toast");
        intent.putExtra("appname", appName);
        intent.putExtra("action", "com.pelsavio.tmmssuite.antimalware.show_toast");
        int receiverFlags = AppUtils.receiverFlags;
        Logger2.sendBroadcast(context, intent);
    }

}
