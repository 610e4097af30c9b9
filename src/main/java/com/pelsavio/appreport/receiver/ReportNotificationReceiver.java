/*
 * Handles the scheduled report broadcast. It first counts deliveries and schedules the next one.
 * Then, if the report notification preference is on and the action matches, it builds and posts
 * the report notification and passes the same title and summary keys to NotificationDispatcher. It
 * finally sets the report alarm again. The title and summary come from string resources unless the
 * A/B test pair supplies non-empty text. The keys used for tracking are either that text or the
 * resource entry names.
 */
package com.pelsavio.appreport.receiver;

import app.log.Logger2;

import report.ReportConstants;
import report.ReportUtils;

import app.settings.PreferenceHelper2;

import app.ui.model.StringPair;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.tencent.mmkv.MMKV;
import com.pelsavio.appreport.R;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.ABTest;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.tracker.TrackedLauncher;

import app.prefs.PrefsHolder;

import app.license.LicenseUtils;

import app.util.AppUtils;

import app.permission.util.SystemUtils;

import app.notification.NotificationDispatcher;

import alarm.AlarmScheduler;

public class ReportNotificationReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        String action;

        Logger2.debug("ReportNotificationReceiver", "onReceive");
        if (context == null) {
            return;
        }

        // The counter is capped at 2: 0 becomes 1, 1 becomes 2, and it stays at 2 afterwards. It
        // is updated before the preference check, so it is counted even when notifications are
        // off.
        MMKV store = ReportConstants.inAppReportStore;
        String key = ReportConstants.currentNotificationTimeKey;
        int cnt = store.getInt(key, 0);
        if (cnt < 2) {
            store.putInt(key, cnt + 1);
        }

        // Scheduled before any early return, so the next notification stays booked even when the
        // preference is off or the action does not match.
        ReportUtils.scheduleReportNotification(context);

        boolean isNotifyReportEnable =
                PreferenceHelper2.prefs.getBoolean("notify_report_enable", true);
        if (!isNotifyReportEnable) {
            return;
        }

        // A null intent gives an empty action, which then fails the action check below.
        action = (intent != null) ? intent.getAction() : "";
        Logger2.info("ReportNotificationReceiver", "receive broadcast: " + action);
        // The return value is not used here.
        LicenseUtils.isLicenseExpired(context);

        if (action == null || !action.equals("com.pelsavio.appreport.APP_REPORT_NOTIFICATION")) {
            return;
        }

        PrefsHolder.prefs.putInt("report_tip_time_left", 1);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(),
            "TMMS_NOTIFICATION_CHANNEL_SHOW_BADGE");
        String title;
        int titleId;
        int summaryId;

        NetworkJobManager jobManager = NetworkJobManager.getInstance(context);
        // Trial users get the trial title resource; everyone else gets the standard one.
        if (jobManager.isTrial()) {
            titleId = R.string.menu_item_title_report_trial;
            title = context.getApplicationContext().getString(titleId);
        } else {
            titleId = R.string.menu_item_title_report;
            title = context.getApplicationContext().getString(titleId);
        }
        summaryId = R.string.report_add_notification_summary;
        String summary = context.getApplicationContext().getString(summaryId);

        boolean isValidTitle = false;
        boolean isValidSummary = false;

        StringPair pair = ABTest.getReportNotificationContent();
        if (pair != null) {
            // Title and summary are overridden independently; a null or empty part keeps its
            // resource text.
            if (pair.key != null && !pair.key.isEmpty()) {
                title = pair.key;
                isValidTitle = true;
            }

            if (pair.value != null && !pair.value.isEmpty()) {
                summary = pair.value;
                isValidSummary = true;
            }
        }

        // When the text is not overridden, the key is the resource entry name, e.g.
        // "menu_item_title_report_trial" for a trial user; when it is overridden, the text itself
        // is used.
        String titleKey = isValidTitle ? title : context.getResources().getResourceEntryName(titleId);
        String summaryKey = isValidSummary ? summary : context.getResources().getResourceEntryName(summaryId);

        builder.setContentTitle(title);
        builder.setContentText(summary);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(summary);
        builder.setStyle(style);
        builder.setTicker(summary);
        AppUtils.setBadgeCount(1, builder, context);

        Intent resultIntent = new Intent(context.getApplicationContext(), TrackedLauncher.class);
        resultIntent.putExtra("Trigger", 32);
        // 30583 is used as the notification id, the PendingIntent request code and the extras id,
        // so tracking, delete and content intents all point to the same notification.
        SystemUtils.putNotificationExtras(30583, titleKey, summaryKey, resultIntent);

        SystemUtils.applyDeleteIntent(30583, titleKey, summaryKey, builder);

        PendingIntent resultPendingIntent = null;
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE is only available from API 23, so it is added only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        resultPendingIntent = PendingIntent.getActivity(
                context.getApplicationContext(), 30583, resultIntent, pendingIntentFlags);

        builder.setContentIntent(resultPendingIntent);
        Notification notification = builder.build();
        // Auto-cancel removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(30583, notification);

        FireBaseTracker.getInstance(context).trackFeatureNotiReceive("MonthlyReport");

        // The full dispatcher call is used only when the A/B test supplied a title or a summary;
        // otherwise the intent-type variant with type 1 is used.
        if (isValidTitle || isValidSummary) {
            NotificationDispatcher.INSTANCE.showNotification(30583, -1,
                    titleKey, summaryKey,
                    isValidTitle, isValidSummary, false, false, "", "",
                    resultIntent,
                    true, 3);
        } else {
            NotificationDispatcher.INSTANCE.showNotificationWithIntentType(30583, -1,
                    titleKey, summaryKey, resultIntent,
                    1,
                    true, 3);
        }

        // Only reached when a notification was actually posted.
        AlarmScheduler.setReportNotificationAlarm(context);
    }
}
