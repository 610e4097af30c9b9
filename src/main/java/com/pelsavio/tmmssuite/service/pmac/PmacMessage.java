/*
 * Turns a server-pushed message into an immutable value and posts it as a system notification.
 * parseJson reads the notification fields from a JSON object. parseHTML reads the same fields from
 * a JSON object inside a leading HTML comment and keeps the text after it as the message body.
 * Both return the shared EMPTY instance on null or malformed input. setNotification first builds a
 * PendingIntent to TrackedLauncher that carries the action and the AES-encrypted URLs, then posts
 * the notification, records analytics and, when notifications are enabled, starts the
 * view-feedback request. No method mutates an instance; setContentTitle returns a copy.
 */
package com.pelsavio.tmmssuite.service.pmac;

import app.log.Logger2;

import app.dispatch4.CryptoConfig;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.permission.util.SystemUtils;
import app.notification.NotificationDispatcher;
import app.util.AppUtils;
import crypto.AesUtil;

import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.tracker.TrackedLauncher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PmacMessage {
    private static final String LOG_TAG = PmacMessage.class.getSimpleName();
    /**
     * Default id used by the one-argument setNotification; it is also the PendingIntent request
     * code, so a later message with the same id replaces the earlier one.
     */
    public static final int NOTIFICATION_ID = 34952;
    public static final int NOTIFICATION_ID_SURVEY = 34953;
    /**
     * Sentinel with all fields null. The parsers return this exact object on failure, and equals
     * is not overridden, so callers detect failure by identity.
     */
    public static final PmacMessage EMPTY = new PmacMessage(null, null, null, null, null, null, null, null);
    /**
     * Key handed to AesUtil in handleAction to hex-encrypt the URLs before they are put into the
     * launcher intent.
     */
    public static final String encryptKey = CryptoConfig.sessionKeyA;

    /**
     * These names serve as JSON keys when parsing. NOTIFICATION_ACTION, URL and FEEDBACK_URL_CLICK
     * are also reused as extra names on the launcher intent.
     */
    public static final String NOTIFICATION_BAR_TXT = "NOTIFICATION_BAR_TXT";
    public static final String NOTIFICATION_EXPAND_TITLE = "NOTIFICATION_EXPAND_TITLE";
    public static final String NOTIFICATION_EXPAND_MSG = "NOTIFICATION_EXPAND_MSG";
    public static final String NOTIFICATION_ACTION = "NOTIFICATION_ACTION";
    public static final String URL = "URL";
    /**
     * Feedback URL reported when the message is delivered.
     */
    private static final String FEEDBACK_URL_VIEW = "FEEDBACK_URL_VIEW";

    /**
     * Feedback URL passed to the launcher when the notification is clicked.
     */
    public static final String FEEDBACK_URL_CLICK = "FEEDBACK_URL_CLICK";

    /**
     * Group 1 is a brace-delimited JSON object inside an HTML comment, and group 2 is the rest of
     * that line. For example, `<!-- {"URL":"u"} //--><p>Hi</p>` gives `{"URL":"u"}` and
     * `<p>Hi</p>`. Without DOTALL, '.' stops at a newline.
     */
    private static final String HTML_ANNOTATION_REGEXP = "<!--\\s*(\\{.*\\})\\s*//-->(.*)";

    public final String mTickerText;
    public final String mContentTitle;
    public final String mContentText;
    public final String mAction;
    public final String mUrl;
    public final String mMessage;

    public final String mFbUrlView;

    public final String mFbUrlClick;

    public enum Action {
        NONE, INAPPBUY, GOTOURL, APPUPD, RENEW, SURVEY
    }

    /**
     * valueOf is case-sensitive, so "GOTOURL" maps to GOTOURL but "gotourl" gives NONE. A null
     * argument makes valueOf throw NullPointerException, which the generic catch turns into NONE.
     */
    public static Action getAction(final String action) {
        try {
            return Action.valueOf(action);
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }
        return Action.NONE;
    }

    /**
     * Labels sent to analytics. NONE falls through the switch and yields an empty string.
     */
    public static String getActionString(final Action action) {
        String str = "";
        switch (action) {
            case INAPPBUY:
                str = "InAppPurchase";
                break;
            case GOTOURL:
                str = "GotoURL";
                break;
            case SURVEY:
                str = "Survey";
                break;
            case RENEW:
                str = "Renew";
                break;
            case APPUPD:
                str = "AppUpdate";
                break;
        }
        return str;
    }

    /**
     * Private, so instances come only from EMPTY, the two parsers and setContentTitle.
     */
    private PmacMessage(String tickerText, String contentTitle, String contentText, String action, String url, String message, String feedback_url_view, String feedback_url_click) {
        mTickerText = tickerText;
        mContentTitle = contentTitle;
        mContentText = contentText;
        mAction = action;
        mUrl = url;
        mMessage = message;

        mFbUrlView = feedback_url_view;
        mFbUrlClick = feedback_url_click;
        Logger2.debug(LOG_TAG, this.toString());
    }

    public Action getAction() {
        return getAction(mAction);
    }

    // according Action to start Activity
    private PendingIntent handleAction(Context ctx, int id) {
        // Stays null if any step below throws; setNotification then treats the message as having
        // no handler and shows nothing.
        PendingIntent pd = null;
        try {
            Intent intent = new Intent(ctx.getApplicationContext(), TrackedLauncher.class);
            intent.putExtra("Trigger", 20);
            intent.putExtra(NOTIFICATION_ACTION, mAction);

            String urlTmp = mUrl;
            // For RENEW, the latest AK is appended with '&', so mUrl is expected to already have a
            // query string. For example, "...?p=1" becomes "...?p=1&SN=" plus the AK.
            if (getAction() == Action.RENEW) {
                String latestAK = NetworkJobManager.getInstance(ctx).getLatestAK();
                urlTmp += ("&SN=" + latestAK);
            }
            Logger2.debug(LOG_TAG, "urlTmp: " + mUrl);
            if (!TextUtils.isEmpty(urlTmp)) {
                // An empty URL adds no extra. Otherwise the launcher gets only the hex ciphertext,
                // never the plain URL.
                intent.putExtra(URL, AesUtil.encryptToHex(encryptKey, urlTmp));
            }
            if (!TextUtils.isEmpty(mFbUrlClick)) {
                intent.putExtra(FEEDBACK_URL_CLICK, AesUtil.encryptToHex(encryptKey, mFbUrlClick));
            }
            PendingIntent pendingIntent;
            SystemUtils.putNotificationExtras(id, mTickerText, mContentText, intent);
            // The same intent is also handed to NotificationDispatcher here, after SystemUtils has
            // added the notification extras to it.
            NotificationDispatcher.INSTANCE.showNotification(id, -1, mTickerText, mContentText, true, true, false, false, "", "", intent, true, 3);
            // FLAG_IMMUTABLE exists only from API 23. FLAG_UPDATE_CURRENT replaces the extras of
            // an existing PendingIntent that has the same request code id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(
                            ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(
                        ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            pd = pendingIntent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pd;
    }

    public static final PmacMessage parseHTML(String content) {
        PmacMessage msg = EMPTY;
        if (content != null) {
            // The pattern is compiled on every call, and find() may match anywhere in the content,
            // not only at its start.
            Pattern p = Pattern.compile(HTML_ANNOTATION_REGEXP);
            Matcher m = p.matcher(content);
            if (m.find()) {
                try {

                    String json = m.group(1);
                    String html = m.group(2);
                    JSONObject jobj = new JSONObject(json);
                    // optString returns "" for absent keys, so a parsed message holds empty
                    // strings rather than nulls. Missing-field checks therefore use
                    // TextUtils.isEmpty.
                    msg = new PmacMessage(jobj.optString(NOTIFICATION_BAR_TXT),
                            jobj.optString(NOTIFICATION_EXPAND_TITLE),
                            jobj.optString(NOTIFICATION_EXPAND_MSG),
                            jobj.optString(NOTIFICATION_ACTION),
                            jobj.optString(URL),
                            html,
                            jobj.optString(FEEDBACK_URL_VIEW),
                            jobj.optString(FEEDBACK_URL_CLICK));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return msg;

    }

    /**
     * Same fields as parseHTML, but the message body is always null because there is no HTML part.
     */
    public static final PmacMessage parseJson(String json) {
        PmacMessage msg = EMPTY;
        if (json != null) {
            try {
                JSONObject jobj = new JSONObject(json);
                msg = new PmacMessage(jobj.optString(NOTIFICATION_BAR_TXT),
                        jobj.optString(NOTIFICATION_EXPAND_TITLE),
                        jobj.optString(NOTIFICATION_EXPAND_MSG),
                        jobj.optString(NOTIFICATION_ACTION),
                        jobj.optString(URL), null,
                        jobj.optString(FEEDBACK_URL_VIEW),
                        jobj.optString(FEEDBACK_URL_CLICK));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return msg;
    }

    public final PmacMessage setContentTitle(String title) {
        // Copies every other field into a new instance; the receiver object keeps its old title.
        return new PmacMessage(mTickerText, title, mContentText, mAction, mUrl, mMessage, mFbUrlView, mFbUrlClick);
    }

    public void setNotification(Context context) {
        setNotification(context, NOTIFICATION_ID);
    }

    @Override
    public String toString() {
        return "PmacMessage [ tickerText: " + mTickerText + ", contentTitle: " + mContentTitle + ", contentText:" + mContentText
                + ", action: " + mAction + ",url: " + mUrl + ", message: " + mMessage + ", fb_url_view: " + mFbUrlView + ", fb_url_click: " + mFbUrlClick + " ]";
    }

    public void setNotification(Context context, int notification_id) {
        // Builds the intent first, so a failure there stops the notification before the
        // NotificationManager is touched.
        PendingIntent pi = handleAction(context, notification_id);

        // if not handler, not show notification
        if (pi == null) {
            Logger2.warn(LOG_TAG, "no handler to pending on notification");
            return;
        }
        NotificationManager notificationManager = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
        if (notificationManager != null) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
                    "TMMS_NOTIFICATION_CHANNEL_SHOW_BADGE");
            notificationBuilder.setTicker(mTickerText);
            // APPUPD messages get priority 3 and every other action gets 1; the value is passed to
            // AppUtils.setupBuilder.
            int priority = getAction() == PmacMessage.Action.APPUPD ? 3 : 1;
            AppUtils.setupBuilder(priority, notificationBuilder, context);
            notificationBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE);
            AppUtils.setContentIntent(notificationBuilder, mTickerText, mContentText, pi);
            SystemUtils.applyDeleteIntent(notification_id, mTickerText, mContentText, notificationBuilder);
            Notification noti_tmp = notificationBuilder.build();
            // This assignment replaces any flags the builder set with auto-cancel alone, so
            // tapping the notification removes it.
            noti_tmp.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(notification_id, noti_tmp);
            // Analytics are recorded only when a NotificationManager was obtained and notify was
            // called.
            FireBaseTracker.getInstance(context).trackPMACNotiReceive(PmacMessage.getActionString(this.getAction()));
            FireBaseTracker.getInstance(context).trackSurveyNotiReceive("pmac");
        }
        // static read; the value is not used
        int appUtilsFlag = AppUtils.initFlag;
        // The view feedback is sent even if the NotificationManager lookup returned null, but only
        // when notifications are enabled and a feedback URL is present.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled() && !TextUtils.isEmpty(mFbUrlView)) {
            NetworkJobManager.getInstance(context.getApplicationContext()).startPmacFeedback(mFbUrlView);
        }

    }
}
