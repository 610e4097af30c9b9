/*
 * Formats report values and works out when the next report notification is due, storing it as a
 * millisecond timestamp under next_time_for_notification in PrefsHolder.store.
 * scheduleReportNotification takes the stored value as the last time. It adds the configured
 * interval directly in two cases: opt-trial users whose counter under global_cur_noti_time is
 * below 2, and valid trial users whose result falls before license expiry. Every other case goes
 * to scheduleNextReport, which aligns the time to the configured weekday at 10:00 in whole-week
 * steps. The file also shows a toast for a report action and opens the purchase page for the
 * report feature.
 */
package report;

import app.license.LicenseUtils;
import app.license.PaymentStatusManager;
import app.log.Logger2;
import app.prefs.PrefsHolder;
import app.sss.SssHelper;
import app.ui.model.TimeValue;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;


import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.ABTest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class ReportUtils {
    /**
     * Negative values give "NaN", values below 1000 are shown as they are, and larger ones become
     * truncated thousands, e.g. 1999 gives "1K" and 25400 gives "25K".
     */
    public static String formatCount(final int value) {
        if (value < 0) {
            return "NaN";
        }
        if (value < 1000) {
            return value + "";
        }
        return value / 1000 + "K";
    }

    public static String formatTimestamp(final long timestamp) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe; the
        // English locale keeps the digits ASCII, and the default time zone applies.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        return sdf.format(new Date(timestamp));
    }

    // Moves the next time forward in whole weeks until it is at least the interval
    // (capped at one week) after the last notification time.
    public static void scheduleNextReport(long lastNotiTime,
            long nextEffectiveTime, long interval) {
        // 604800000 ms is seven days. Example: with next two days before last and an interval of
        // three days, one week is added, making next five days after last, and the loop stops
        // because 5 is at least 3.
        interval = Math.min(interval, 604800000L);
        while (nextEffectiveTime - lastNotiTime < interval) {
            nextEffectiveTime += 604800000L;
        }
        // This stored value is what the next scheduleReportNotification call reads back as the
        // last notification time.
        PrefsHolder.store.putLong("next_time_for_notification", nextEffectiveTime);
        Logger2.log("ReportUtils", "full, next time for report noti = " + formatTimestamp(nextEffectiveTime));
    }

    /**
     * Action codes 2 to 9 each pick a string resource, which is substituted into a shared format
     * resource; any other code matches no case and leaves msg at its initial value.
     */
    public static void showReportToast(final int action, final Context context) {
        String msg = "";

        switch (action) {
            case 2:
                msg = context.getResources().getString(2131888163);
                break;
            case 3:
                msg = context.getResources().getString(2131887543);
                break;
            case 4:
                msg = context.getResources().getString(2131888106);
                break;
            case 5:
                msg = context.getResources().getString(2131888125);
                break;
            case 6:
                msg = context.getResources().getString(2131888170);
                break;
            case 7:
                msg = context.getResources().getString(2131888099);
                break;
            case 8:
                msg = context.getResources().getString(2131888173);
                break;
            case 9:
                msg = context.getResources().getString(2131888182);
                break;
        }

        Toast.makeText(context,
                String.format(context.getResources().getString(2131888129),
                        msg),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * If showStatusPopupIfNeeded returns true, the method returns without starting the activity;
     * otherwise the caller's source goes under "from" and the purchase page opens.
     */
    public static void openReportPage(final Context context, String from) {
        Intent intent;
        if (ABTest.isOptTrialMode(context)) {
            intent = SssHelper.createPurchaseIntent(context,
                    "report", false);
        } else {
            intent = SssHelper.createPurchaseIntent(context,
                    "report", false);
            // Only outside opt-trial mode is the premium-features extra added.
            intent.putExtra("intent_extra_from_premium_features", true);
        }
        if (PaymentStatusManager.showStatusPopupIfNeeded(context)) {
            return;
        }
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    public static void scheduleReportNotification(Context context) {
        NetworkJobManager nmgr = NetworkJobManager.getInstance(context);
        String expDate = nmgr.getLicenseStatus().expireDate;
        boolean isTrial = nmgr.isTrial();
        final TimeValue time = ABTest.getReportTimeConfig();
        final int dayOfWeek = ABTest.getInAppReportSchedule();
        // -1 means nothing stored yet, and the code then falls back to today at 10:00.
        long lastNoti = PrefsHolder.store.getLong("next_time_for_notification", -1L);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long lastNotiTime = lastNoti == -1 ? calendar.getTimeInMillis() : lastNoti;
        // Calendar keeps the current milliseconds, so this divide-and-multiply drops them, e.g.
        // 1234 becomes 1000.
        lastNotiTime = lastNotiTime / 1000 * 1000;
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Calendar.HOUR_OF_DAY, 10);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        // Setting DAY_OF_WEEK can place this time before the last notification; scheduleNextReport
        // moves it forward by whole weeks.
        calendar2.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        long nextEffectiveTime = calendar2.getTimeInMillis();
        nextEffectiveTime = nextEffectiveTime / 1000 * 1000;
        // Assigned before the try so the catch path has an interval even if parsing fails.
        long interval = time.timestamp;
        try {
            // The expiry is in seconds and is converted to milliseconds; a null or non-numeric
            // value throws and lands in the catch.
            long expProdTime = Long.parseLong(expDate) * 1000;
            boolean isOpt = ABTest.isOptTrialMode(context);
            interval = time.timestamp;
            if (isOpt) {
                int notiTime = ReportConstants.inAppReportStore.getInt(
                        ReportConstants.currentNotificationTimeKey, 0);
                // Early opt-trial notifications use the plain interval with no weekday alignment.
                if (notiTime < ReportConstants.maxInitialReportCount) {
                    long nextTime = lastNotiTime + interval;
                    PrefsHolder.store.putLong("next_time_for_notification", nextTime);
                    Logger2.log("ReportUtils", "oot first two, next time for report noti = " + formatTimestamp(nextTime));
                    return;
                }
            }
            if (!ABTest.isOptTrialMode(context)) {
                if (isTrial) {
                    if (!LicenseUtils.isLicenseExpired(context)) {
                        long trialNextTime = lastNotiTime + interval;
                        // The interval step is kept only when it lands before expiry; otherwise
                        // weekly alignment is used.
                        if (trialNextTime < expProdTime) {
                            PrefsHolder.store.putLong("next_time_for_notification", trialNextTime);
                            Logger2.log("ReportUtils", "not oot, but trial valid, next time for report noti = " + formatTimestamp(trialNextTime));
                            return;
                        }
                    }
                }
            }
            scheduleNextReport(lastNotiTime, nextEffectiveTime, interval);
        } catch (Exception ex) {
            // A failure still writes a next time through the weekly path before the trace is
            // printed.
            scheduleNextReport(lastNotiTime, nextEffectiveTime, interval);
            ex.printStackTrace();
        }
    }

}
