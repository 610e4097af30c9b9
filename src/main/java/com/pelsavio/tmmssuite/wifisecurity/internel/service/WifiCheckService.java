package com.pelsavio.tmmssuite.wifisecurity.internel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelsavio.tmmssuite.consumer.wtp.common.WtpEvent;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.rougeaccess.KarmaDetectService;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiAlertActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.coroutine.EventBus;
import app.coroutine.EventBusHolder;
import app.log.Logger2;
import app.result.ErrorInfo;
import app.result.PingResultEvent;
import app.task4.TaskExecutors;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import net.alletec.ArpDetectState;
import prefs.AppPreferences;
import wifi.check.WifiCheckEventHandler;
import wifi.check.WifiCheckTask;

/**
 * Checks the connected Wi-Fi (started by WifiNetworkUtils.startWifiCheck). WifiCheckTask fills the
 * encryption results and starts the reachability probes; WifiCheckEventHandler takes the
 * PingResultEvent and ErrorInfo events that follow and walks the SSL strip, certificate, karma and
 * ARP steps until showWifiAlert ends the run.
 */
public class WifiCheckService extends Service {
    private static final String TAG = "WifiCheckService";

    /** The connected access point uses a secure encryption. */
    public boolean certPinned = true;
    public boolean hasWeakPassword;
    /** WPA and WPA2 are offered together (mixed mode). */
    public boolean checkInProgress;
    /** A captive portal was seen. */
    public boolean mitmDetected;
    public boolean hasSslStrip;
    /** Latched by the first reachable probe result. */
    public boolean weakPasswordFound;
    /** The ping_google result arrived. */
    public boolean wifiAlerted;
    /** The ping_bing result arrived. */
    public boolean karmaFound;
    public boolean shouldCheckCertificate = true;
    public String mitmType = "";
    public String certIssue;
    public ArpDetectState detector;

    private Job subscriptions;
    private Intent karmaIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        subscriptions = JobKt.Job(null);
        EventBus bus = EventBusHolder.get();
        bus.register(subscriptions, PingResultEvent.class, new WifiCheckEventHandler(this, 0));
        bus.register(subscriptions, ErrorInfo.class, new WifiCheckEventHandler(this, 1));
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.debug(TAG, "onStartCommand: " + startId);
        resetState();
        TaskExecutors.getInstance().backgroundExecutor.execute(new WifiCheckTask(this, 0));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        EventBusHolder.cancel(subscriptions);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        if (karmaIntent != null) {
            stopService(karmaIntent);
        }
        if (detector != null && detector.thread != null) {
            detector.thread.quit();
        }
        super.onDestroy();
    }

    private void resetState() {
        AppPreferences.setMitmFlag(false);
        certPinned = true;
        hasWeakPassword = false;
        checkInProgress = false;
        mitmDetected = false;
        hasSslStrip = false;
        weakPasswordFound = false;
        wifiAlerted = false;
        karmaFound = false;
        mitmType = "";
        certIssue = null;
    }

    /** KarmaDetectService reports on the app-wide bus; its count becomes the karma_detect step. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onKarmaResult(WtpEvent event) {
        if ("karma_detect".equals(event.getAction())) {
            EventBus.dispatch(EventBusHolder.get(), new ErrorInfo("karma_detect", event.getResult() > 0 ? "wifi_unsafe" : "wifi_safe"));
        }
    }

    public void startKarmaDetect() {
        karmaIntent = new Intent(this, KarmaDetectService.class);
        startService(karmaIntent);
        Logger2.info(TAG, "Karma detect service start.");
    }

    /** Ends an MDM run: the alert is unsafe when any step set the MITM flag or encryption is weak. */
    public void postMitmAlert() {
        showWifiAlert(AppPreferences.isMitmFlagged() || !certPinned);
    }

    /**
     * Opens the Wi-Fi alert for the result and ends the run.
     *
     * @param unsafe whether the network is reported unsafe
     */
    public void showWifiAlert(boolean unsafe) {
        Intent i = new Intent(this, WtpWifiAlertActivity.class);
        i.setAction("com.pelsavio.tmmssuite.action.wifi_scan_net_unsafe");
        i.putExtra("wifi_status", unsafe);
        i.putExtra("wifi_mitm", mitmType);
        i.putExtra("wifi_cert_issuer", certIssue);
        i.putExtra("wifi_captive_portal", mitmDetected);
        // weakPasswordFound latches on the first reachable probe.
        i.putExtra("wifi_internet_access", weakPasswordFound);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(i);
        } catch (RuntimeException e) {
            Logger2.error(TAG, "start WtpWifiAlertActivity error: " + e);
        }
        stopSelf();
    }
}
