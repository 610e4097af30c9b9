/*
 * Activity and static helpers that run a Wi-Fi safety check and show its result. checkAlertStatus
 * runs outside the activity: it clears the alert notification, starts a check for an unprotected
 * network at most once per BSSID per interval, and otherwise tells an open alert screen to close.
 * The check's result reaches handleIntent as extras. There the code either fills in the on-screen
 * message, posts a notification, or just finishes, and then saves a status code and posts a finish
 * event. The static alertActive flag is shared between the activity's lifecycle and
 * checkAlertStatus.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui;

import app.cache.BoundedCache;

import app.log.Logger2;

import app.log.AppGlobals;

import app.tutorial.ViewFinder;

import app.billing2.AppLoadedEvent;

import app.billing2.AppHelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.tencent.mmkv.MMKV;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.tracker.TrackerUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.util.AppUtils;

import org.json.JSONArray;

import wifi.network.WifiNetworkUtils;

import app.task4.ForegroundMonitor;

import app.task4.TaskExecutors;

import app.wifi2.WifiHistoryDao;

import app.notification.NotificationDispatcher;

import app.browserhistory.MpaNetworkUtils;

import category.CategorySelection;

import app.feature.FeatureGate;

import prefs.AppPreferences;

import app.wifi.WifiProtectionChecker;

import app.wifi.ui.WifiAlertClickListener;

import app.guide.listener.DebouncedClickListener;

import app.monitor.BillingCheckManager;

import app.task.DispatchTask;

import app.resources2.LabelEntry;

import app.prefs.PrefsHolder;

import app.permission.util.SystemUtils;

import app.logging.DefaultLogger;

import app.wifi.db.AlertViews;

import app.coroutine.EventBus;

/**
 * Screen that shows the unsafe-Wi-Fi result. Its views are bound in onCreate before any intent is
 * handled, and each new intent goes through the same handleIntent path.
 */
public class WtpWifiAlertActivity extends BaseActivity {

    public static final String TAG = Logger2.getTag(WtpWifiAlertActivity.class);


    /**
     * Set to true after onCreate handles its intent and on every onResume, and set to false only
     * in onDestroy. checkAlertStatus reads it to decide whether an alert screen must be told the
     * network is safe.
     */
    public static final AtomicBoolean alertActive = new AtomicBoolean(false);
    /**
     * Maps a BSSID to the time in milliseconds when a check was last started for it. A missing
     * entry counts as 0, so the first time a BSSID is seen it always passes the interval test. A
     * null BSSID is kept under HashMap's null key.
     */
    public static final HashMap<String, Long> lastAlertTimes = new HashMap<String, Long>();

    public static final BoundedCache featureFlags = WifiNetworkUtils.cacheConfig;
    public static final WifiHistoryDao lastWifiStore = WifiNetworkUtils.getWifiDetector();

    /**
     * The fields from wifiStatus to captivePortal are filled from the result extras in
     * handleIntent. alertViews is assigned in onCreate before handleIntent first runs.
     */
    public boolean wifiStatus;
    public String mitmInfo;
    public String certIssuer;
    public boolean captivePortal;
    public AlertViews alertViews;

    /**
     * Decides on a network change whether to start a check, close an open alert, or do nothing.
     */
    public static void checkAlertStatus(Context context) {
        String currentSSID = MpaNetworkUtils.getConnectedWifiName(context, true);

        String lastWifiSSID = WifiHistoryDao.getWifiCheckName2();
        // Still on the network that was checked last, so the method leaves before it cancels
        // notification 50017 and an alert for that network stays. An empty SSID never matches.
        if (!TextUtils.isEmpty(currentSSID) && currentSSID.equals(lastWifiSSID)) {
            Logger2.debug(TAG, "checkAlertStatus, equals lastWifi: " + lastWifiSSID);
            return;
        }

        Logger2.debug(TAG, "checkAlertStatus, clearNotification");
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(50017);

        if (!(FeatureGate.isFeatureEnabled(2, context) && CategorySelection.isSelected())) {
            return;
        }

        ConnectivityManager conMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // Counts as Wi-Fi only when the active network is connected and its type name is exactly
        // "WIFI".
        boolean wifiConnected = (netInfo != null) && netInfo.isConnected()
                && netInfo.getTypeName().equals("WIFI");

        String currBSSID = WifiNetworkUtils.getConnectedWifiBssid(context);
        Logger2.debug(TAG, "checkAlertStatus, Wifi Name: " + currentSSID +
                ", BSSID: " + currBSSID + ", wifi connected: " + wifiConnected);

        // an unprotected, non-whitelisted wifi triggers a check (at most once per BSSID within the interval)
        if (wifiConnected
                && !AppUtils.isProviderAvailable(context, "content://protection.provider.example/protection")
                && !DefaultLogger.trustedBssids.contains(currBSSID)) {
            long currTime = System.currentTimeMillis();
            // Worked example of the interval: with a stored 10,000 ms, a call at 10,900 gives 900,
            // which is not above 1200, so nothing starts. A call at 11,300 gives 1300, which
            // passes.
            long lastTime = lastAlertTimes.get(currBSSID) == null ? 0 : lastAlertTimes.get(currBSSID);
            if (currTime - lastTime > 1200L) {
                Logger2.info(TAG, "checkAlertStatus showAlert, Wifi Name: " + currentSSID + ", BSSID: " + currBSSID);
                // The time is recorded before the empty checks and before the start attempt. A
                // skipped or failed start still resets this BSSID's interval.
                lastAlertTimes.put(currBSSID, currTime);

                if (!TextUtils.isEmpty(currBSSID) && !TextUtils.isEmpty(currentSSID)) {
                    try {
                        // The forced flag is raised before the service starts. It is lowered again
                        // in handleIntent and in onDestroy.
                        WifiProtectionChecker.setForced(true);
                        Logger2.debug(TAG, "start WifiCheckService ...");
                        WifiNetworkUtils.startWifiCheck(context);
                    } catch (IllegalStateException igore) {
                        Logger2.logError("Not allowed to start Wifi Check Service Intent" );
                    } catch (SecurityException se) {
                        se.printStackTrace();
                    }
                }
            }
            // Returns on the unsafe path even when the interval blocks a new check, so neither the
            // safe-network intent nor notifyNetworkState runs.
            return;
        }

        // Reached when Wi-Fi is down, the protection provider is present, or the BSSID is trusted.
        Logger2.info(TAG, "checkAlertStatus stopAlert, Wifi Name: " + currentSSID + ", BSSID: " + currBSSID);
        if (alertActive.get()) {
            // The intent carries no extras, so handleIntent in the receiving activity ends up
            // finishing it.
            Intent netSafe = new Intent(context, WtpWifiAlertActivity.class);
            netSafe.setAction("com.pelsavio.tmmssuite.action.wifi_scan_net_safe");
            netSafe.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(netSafe);
            } catch (RuntimeException ex) {
                Logger2.info(TAG, "start WtpWifiAlertActivity error");
                ex.printStackTrace();
            }
        }

        notifyNetworkState(context);
    }

    /**
     * Sends message what=1 with the Wi-Fi connected state to the billing manager's handler. It
     * does nothing when there is no instance, when the foreground monitor has not started, or when
     * the handler is null.
     */
    public static void notifyNetworkState(Context context) {
        BillingCheckManager instance = BillingCheckManager.getInstance(context.getApplicationContext());
        if (instance == null || !ForegroundMonitor.started ) return;
        Handler callback = instance.netWorkCallBack;
        if (callback == null) {
            return;
        }
        Message message = new Message();
        message.what = 1;
        Bundle bundle = new Bundle();
        ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        boolean isConnected = (activeNetwork != null) && activeNetwork.isConnected()
                && activeNetwork.getTypeName().equals("WIFI");
        bundle.putBoolean("key_net_connected", isConnected);
        message.setData(bundle);
        // Delivered on the handler's own looper, not run here.
        callback.sendMessage(message);
    }

    /**
     * Handles both the first launch intent and later ones from onNewIntent.
     */
    public final void handleIntent(Intent intent) {
        // The initialized flag is consumed once: the finish event is posted, the flag and the
        // forced flag are cleared, and the activity closes without reading any extras.
        if (AppHelper.getInstance().initialized) {
            Logger2.trace(TAG, "EvriVoChecker");
            EventBus.getInstance().post(new AppLoadedEvent("action_evrivo_wifi_check_finish"));
            AppHelper.getInstance().initialized = false;
            WifiProtectionChecker.setForced(false);
            finish();
            return;
        }

        // Runs before the null check, so even a null intent reports the network state.
        notifyNetworkState(this);

        if (intent == null) {
            Logger2.error(TAG, "[ERROR] intent null");
            finish();
            return;
        }

        String action = intent.getAction();
        Logger2.debug(TAG, "action:" + action);

        Bundle bundle = intent.getExtras();
        if (bundle != null) { // with wifi result
            wifiStatus = bundle.getBoolean("wifi_status");
            mitmInfo = bundle.getString("wifi_mitm");
            certIssuer = bundle.getString("wifi_cert_issuer");
            captivePortal = bundle.getBoolean("wifi_captive_portal");
            boolean is_in_internet_access = bundle.getBoolean("wifi_internet_access");
            // Stores whether the network has internet access. The status computation below reads
            // it, and status becomes 1 when it is false.
            WifiProtectionChecker.enabledFlag.set(is_in_internet_access);
            Logger2.debug(TAG, "wifi info: wifi status"
                    + wifiStatus + " mitm:" + mitmInfo + " issuer:"
                    + certIssuer + " CaptivePortal:" + captivePortal + " internet access:"
                    + bundle.getBoolean("wifi_internet_access"));

            String currentSSID = MpaNetworkUtils.getConnectedWifiName(this, true);
            Logger2.debug(TAG, "alertNetUnsafe: " + currentSSID + ", wifiStatus: " + wifiStatus);
            // Only a result with wifi_status true can show or post an alert. Every other case
            // finishes the activity.
            if (wifiStatus) {
                String alertBSSID = WifiNetworkUtils.getConnectedWifiBssid(this);
                String lastWifiSSID = WifiHistoryDao.getWifiCheckName2();
                // Needs the SSID to equal the last checked name. checkAlertStatus treats that same
                // match as a reason to return early.
                if (!TextUtils.isEmpty(currentSSID) && currentSSID.equals(lastWifiSSID)
                        && !AppUtils.isProviderAvailable(this, "content://protection.provider.example/protection")
                        && !DefaultLogger.trustedBssids.contains(alertBSSID)) {
                    // The updating branch keeps the activity open with the result in view. The
                    // other branch posts a notification and closes.
                    if (AppPreferences.isUpdating()) {
                        Logger2.debug(TAG, "alertNetUnsafe, updateAlertResult");
                        boolean networkConnected;
                        if (Build.VERSION.SDK_INT >= 23) {
                            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            WifiManager wifiManager = (WifiManager) getApplicationContext()
                                    .getSystemService(Context.WIFI_SERVICE);
                            Network network = connectivityManager.getActiveNetwork();
                            NetworkCapabilities capabilities;
                            try {
                                capabilities = connectivityManager.getNetworkCapabilities(network);
                            } catch (Throwable t) {
                                t.printStackTrace();
                                capabilities = null;
                            }
                            Logger2.debug("NetworkUtils", "get current network capabilities:" + capabilities);
                            // A null capabilities value, from a failed lookup or no active
                            // network, counts as connected. Below API 23 the network is assumed
                            // connected.
                            networkConnected = capabilities == null
                                    || capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                            Logger2.debug(TAG, "current network is connected:" + networkConnected);
                        } else {
                            networkConnected = true;
                        }
                        if (networkConnected) {
                            TextView messageView = (TextView) alertViews.messageText;
                            String format = getResources().getString(2131888753);
                            // Writes into views bound in onCreate, which is why alertViews must be
                            // set before handleIntent runs.
                            messageView.setText(String.format(format, MpaNetworkUtils.getConnectedWifiName(this, true)));
                            ((LinearLayout) alertViews.resultLayout).setVisibility(View.VISIBLE);
                        } else {
                            // Clearing enabledFlag here makes the status computation below choose
                            // 1.
                            AppPreferences.setUpdating(false);
                            WifiProtectionChecker.enabledFlag.set(false);
                            finish();
                        }
                    } else if (!BoundedCache.isAvailable()) {
                        Logger2.debug(TAG, "alertNetUnsafe, setNotification");
                        Intent resultIntent = new Intent(this, WifiScanResultActivity.class);
                        resultIntent.putExtra("from_source", "wifi_alert");
                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Resource entry names, not the formatted text, are passed to the
                        // notification extras and records. The SSID title argument is stored
                        // separately as a JSON array.
                        String titleKey = getResources().getResourceEntryName(2131888755);
                        String contentKey = getResources().getResourceEntryName(2131888754);
                        SystemUtils.putNotificationExtras(50017, titleKey, contentKey, resultIntent);
                        String title = String.format(getString(2131888755), MpaNetworkUtils.getConnectedWifiName(this, true));
                        String content = getString(2131888754);
                        JSONArray titleArgs = new JSONArray();
                        titleArgs.put(MpaNetworkUtils.getConnectedWifiName(this, true));
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // The request code equals the notification id. FLAG_UPDATE_CURRENT
                        // replaces the extras of an existing matching PendingIntent, and
                        // FLAG_IMMUTABLE is added from API 23 on.
                        PendingIntent pendingIntent = Build.VERSION.SDK_INT >= 23
                                ? PendingIntent.getActivity(this, 50017, resultIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                                : PendingIntent.getActivity(this, 50017, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "TMMS_NOTIFICATION_CHANNEL_SHOW_BADGE");
                        builder.setTicker(title);
                        AppUtils.applyNotificationStyle(3, builder, this);
                        AppUtils.setNotificationContent(builder, title, content, pendingIntent);
                        SystemUtils.applyDeleteIntent(50017, titleKey, contentKey, builder);
                        Notification notification = builder.build();
                        // The assignment replaces any flags the builder set with auto-cancel
                        // alone, so tapping the notification dismisses it.
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(50017, notification);
                        // Records the notification under the same id and resource keys used for
                        // the extras and delete intent above.
                        NotificationDispatcher.instance.saveNotification(50017, 2131231478, titleKey, contentKey,
                                false, false, true, false, titleArgs.toString(), "", resultIntent, true, 2);
                        FireBaseTracker.getInstance(this).trackFeatureNotiReceive("WifiAlert");
                        finish();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }
            // finish() only schedules the close, so this line and everything after it run on every
            // result branch.
            WifiProtectionChecker.setForced(false);

            MMKV prefs = PrefsHolder.prefs;
            // This local shadows the field. It ends as 0 (safe), 1 (no Wi-Fi or no internet) or 2
            // (unsafe).
            int wifiStatus = 0;
            int saveStatus = prefs.decodeInt("wifi_status", 0);
            Context appContext = AppGlobals.appContext;
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            boolean isConnected = (activeNetwork != null) && activeNetwork.isConnected()
                    && activeNetwork.getTypeName().equals("WIFI");
            // Worked example: Wi-Fi up and enabledFlag true skips this. If updating is also true
            // and the provider is absent, the status becomes 2. With updating false and the cache
            // available, the outer test fails and the status stays 0.
            if (!isConnected || !WifiProtectionChecker.enabledFlag.get()) {
                wifiStatus = 1;
            } else {
                String currBSSID = WifiNetworkUtils.getConnectedWifiBssid(appContext);
                Logger2.debug("WifiCheckResult", "SSID:" + MpaNetworkUtils.getConnectedWifiName(appContext, true)
                        + ";BSSID:" + currBSSID);

                if ((AppPreferences.isUpdating() || !BoundedCache.isAvailable())
                        && !AppUtils.isProviderAvailable(appContext, "content://protection.provider.example/protection")) {
                    // Status 2 is avoided only when the BSSID is trusted, the cache is limited,
                    // and no update is in progress, all together.
                    if (!DefaultLogger.trustedBssids.contains(currBSSID) || !BoundedCache.isLimited()
                            || AppPreferences.isUpdating()) {
                        wifiStatus = 2;
                    }
                }
            }


            // saveStatus was read before the write below, so the promotion flag is set only when
            // the status moves from a saved 0 to 2.
            if (TrackerUtils.isPwpPromotionEnabled() && saveStatus == 0 && wifiStatus == 2) {

                PrefsHolder.prefs.putBoolean("wifi_result_pwp_promotion", true);
            }

            // Status 1 is never saved, so a result with no connection leaves the previous 0 or 2
            // in place.
            if (wifiStatus == 0 || wifiStatus == 2) {
                prefs.encode("wifi_status", wifiStatus);
            }


            // onDestroy posts the same event, so listeners can receive it twice for one result.
            EventBus.getInstance().post(new LabelEntry("wifi_check_finish"));

            TaskExecutors.getInstance().backgroundExecutor.execute(new DispatchTask(this, currentSSID, 14));


            // Result intents never reach the action check below.
            return;
        }

        // Without extras the activity always finishes, including for the safe-network action sent
        // by checkAlertStatus.
        if ("com.pelsavio.tmmssuite.action.wifi_scan_net_safe".equals(action)) {
            finish();
        } else {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger2.trace(TAG, "WtpWifiAlertActivity onCreate");
        // Must come before the content view is set, and super.onCreate is called after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        View root = getLayoutInflater().inflate(2131558948, null, false);
        // id of the view checked last, reported if it is missing
        int missingId = 2131362021;
        // Each missingId assignment is made before its lookup, so the exception names the first
        // view that was not found. The image and the second text view are only checked for
        // presence and are not kept.
        Button primaryButton = (Button) ViewFinder.findChildViewById(2131362021, root);
        if (primaryButton != null) {
            missingId = 2131362063;
            Button secondaryButton = (Button) ViewFinder.findChildViewById(2131362063, root);
            if (secondaryButton != null) {
                missingId = 2131362608;
                if ((ImageView) ViewFinder.findChildViewById(2131362608, root) != null) {
                    missingId = 2131364313;
                    if ((TextView) ViewFinder.findChildViewById(2131364313, root) != null) {
                        missingId = 2131364347;
                        TextView messageText = (TextView) ViewFinder.findChildViewById(2131364347, root);
                        if (messageText != null) {
                            missingId = 2131364374;
                            View divider = ViewFinder.findChildViewById(2131364374, root);
                            if (divider != null) {
                                missingId = 2131364416;
                                LinearLayout resultLayout = (LinearLayout) ViewFinder.findChildViewById(2131364416, root);
                                if (resultLayout != null) {
                                    // The layout root is cast straight to ScrollView and used as
                                    // the content view.
                                    ScrollView scrollView = (ScrollView) root;
                                    AlertViews views = new AlertViews();
                                    views.primaryButton = primaryButton;
                                    views.secondaryButton = secondaryButton;
                                    views.messageText = messageText;
                                    views.divider = divider;
                                    views.resultLayout = resultLayout;
                                    alertViews = views;
                                    setContentView(scrollView);
                                    AppUtils.initActivity(this);
                                    // Runs before alertActive is set, so the flag becomes true
                                    // even when handleIntent has already called finish.
                                    handleIntent(getIntent());
                                    alertActive.set(true);

                                    ((Button) alertViews.secondaryButton).setOnClickListener(new DebouncedClickListener(new WifiAlertClickListener(this, 0)));
                                    ((Button) alertViews.primaryButton).setOnClickListener(new DebouncedClickListener(new WifiAlertClickListener(this, 1)));
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any required view is absent. The exception carries that view's resource
        // name.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onDestroy() {
        Logger2.trace(TAG, "WtpWifiAlertActivity onDestroy");

        super.onDestroy();
        alertActive.set(false);
        WifiProtectionChecker.setForced(false);
        EventBus.getInstance().post(new LabelEntry("wifi_check_finish"));
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back-key presses so the default back handling does not run. The screen closes
        // through its buttons or through handleIntent.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //back button of device
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent() still returns the intent the activity was
        // created with.
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public final void onPause() {
        Logger2.trace(TAG, "WtpWifiAlertActivity onPause");
        super.onPause();
    }

    @Override
    public final void onResume() {
        Logger2.trace(TAG, "WtpWifiAlertActivity onResume");
        super.onResume();
        // Raised again on each resume. Nothing lowers it on pause, so it stays true until
        // onDestroy.
        alertActive.set(true);
    }
}
