/*
 * Runs a chain of Wi-Fi security checks in which each step posts a WifiCheckEvent or
 * PingResultEvent on a shared bus and the handlers registered in onCreate decide the next step.
 * onStartCommand calls startChecks, which resets the shared fields, probes connectivity and
 * encryption on a background thread, then posts either encrypt_detect or the two reachability
 * pings. Reachability leads to the SSL-strip, certificate, karma and ARP checks in turn. In
 * full-report mode, findings are only recorded through raiseAlert and a single WifiStateEvent is
 * posted at the end. Otherwise, the first finding or the end of the chain opens the alert activity
 * through showWifiAlert, passing the fields accumulated so far.
 */
package com.pelsavio.tmmssuit.wifisecurity;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.pelsavio.android.base.bus.BusFactory;
import app.log.AppLog;
import com.pelsavio.android.base.util.AppStateUtils;
import com.pelsavio.android.base.util.DeviceUtils;
import com.pelsavio.tmmssuit.common.constants.AlertExtras;
import com.pelsavio.tmmssuit.common.router.ActivityRouter;
import com.pelsavio.tmmssuit.wifisecurity.arp.ArpDetector;
import com.pelsavio.tmmssuit.wifisecurity.detect.DetectionStateStore;
import com.pelsavio.tmmssuit.wifisecurity.detect.MalwareCertChecker;
import app.result.PingResultEvent;
import com.pelsavio.tmmssuit.wifisecurity.event.WifiCheckEvent;
import com.pelsavio.tmmssuit.wifisecurity.event.WifiStateEvent;
import com.pelsavio.tmmssuit.wifisecurity.network.NetworkInfoPresenter;
import com.pelsavio.tmmssuit.wifisecurity.rougeaccess.KarmaDetectService;
import com.pelsavio.tmmssuit.wifisecurity.sslstrip.SslStripNotifier;
import com.pelsavio.tmmssuit.wifisecurity.util.AppExecutors;
import com.pelsavio.tmmssuit.wifisecurity.util.DetectionState;
import com.pelsavio.tmmssuit.wifisecurity.util.WifiUtils;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Method;

/**
 * Runs the Wi-Fi security checks one after another; each finished check
 * posts the event that starts the next one.
 */

public class WifiCheckService extends Service {
    private static final String TAG = "WifiCheckService";
    /**
     * Set when raiseAlert records any finding in full-report mode; carried into the final
     * WifiStateEvent.
     */
    private boolean alertRaised;
    /**
     * Guards the SSL-strip branch so that only the first successful ping starts it, even though
     * two pings report.
     */
    private boolean sslStripHandled;
    /**
     * Set when a failed ping_google result arrives; together with pingBingOk it tells the handler
     * that both pings have failed.
     */
    private boolean pingGoogleOk;
    private boolean pingBingOk;
    private ArpDetector arpDetector;

    /**
     * Type of the last finding, passed to the alert screen and the result event; resetState sets
     * it to an empty string.
     */
    private String alertType;

    /**
     * Per-check findings kept only in full-report mode, so that all of them can be reported
     * together.
     */
    private boolean sslStripFound;
    private boolean certFound;
    private boolean karmaFound;
    /**
     * The non-safe result string from the certificate check, empty when no issue is found.
     */
    private String certIssue;

    /**
     * Kept so that onDestroy can stop the karma service it started.
     */
    private Intent karmaIntent;
    /**
     * Read from the A/B flag on each run; in non-full mode it selects between the certificate
     * check and the karma check.
     */
    private boolean certCheckEnabled;
    
    public WifiCheckService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Subscribes two consumers that advance the check chain. They read and write this service's
     * fields, so onCreate registers them once per service instance, before any check starts.
     */
    private void registerEventHandlers() {
        //Consumer to receive all the Ping Results

        BusFactory.INSTANCE.subscribe(PingResultEvent.class, new Consumer<PingResultEvent>() {

            @Override
            public void accept(PingResultEvent event) throws Exception {
                AppLog.d(TAG, "onInterAccessEvent: " + event.getName() + " result:"
                        + event.getResult() + ";wifiName:"+ WifiUtils.getWifiName(WifiCheckService.this));
                // true means the host was reachable.
                boolean event_progress = event.getResult();

                // A reachable host marks SSL strip as detected, starts SslStripNotifier and moves
                // to ssl_strip_detect. The success branch sets no ping flag, so once a ping
                // succeeds this handler no longer posts encrypt_detect.
                if (event_progress && !sslStripHandled) {
                    sslStripHandled = true;
                    sslStripDetected = true;
                    startWifiStateService(WifiCheckService.this);
                    BusFactory.INSTANCE.post(new WifiCheckEvent("ssl_strip_detect", "wifi_safe"));
                } else {
                    final String eventName = event.getName();
                    // The flag set follows the event name. pingBing posts its result as
                    // "ping_google", and startChecks posts the google probe as "ping_bing".
                    if(eventName.equals("ping_google")) {
                        pingGoogleOk = true;
                    } else if(eventName.equals("ping_bing")) {
                        pingBingOk = true;
                    }
                    // Waits until both pings have failed. For example, if ping_bing arrives false
                    // first, the handler returns; when ping_google then arrives false, both flags
                    // are true and encrypt_detect is posted.
                    if(!pingBingOk || !pingGoogleOk || event_progress) {
                        return;
                    }
                    sslStripDetected = false;

                    //Next up encryption check
                    BusFactory.INSTANCE.post(new WifiCheckEvent("encrypt_detect", "wifi_safe"));
                }
            }
        });

        //Consumer to receive all the WifiCheckEvents
        BusFactory.INSTANCE.subscribe(WifiCheckEvent.class, new Consumer<WifiCheckEvent>() {
            @Override
            public void accept(WifiCheckEvent event) throws Exception {
                AppLog.d(TAG, "WifiCheckEvent: " + event.getResult() + ";" + event.getType()+";wifiName:"+WifiUtils.getWifiName(WifiCheckService.this));

                final String result = event.getResult();
                final String eventType = event.getType();
                switch(eventType) {

                    case "internet_access":
                        pingBing();
                        break;

                    case "encrypt_detect":
                        // The alert flag passed is the inverse of isEncrypted, so an open network
                        // shows the alert with the flag set.
                        if(isEncrypted) {
                            showWifiAlert(false);
                        } else {
                            showWifiAlert(true);
                        }
                        break;


                    case "ssl_strip_detect":
                        // In full-report mode with the SSL-strip check disabled, network details
                        // are skipped and the result step runs directly as safe.
                        if (DetectionState.isFullReportMode() && !DetectionState.isSslStripCheckEnabled()) {
                            BusFactory.INSTANCE.post(new WifiCheckEvent("ssl_strip_result", "wifi_safe"));
                            break;
                        }
                        showNetworkDetails();
                        break;


                    case "ssl_strip_result":
                        // In full mode a finding is only recorded and the chain continues to the
                        // certificate check or straight to cert_detect. In non-full mode an unsafe
                        // state ends the chain with an alert, and otherwise the certificate flag
                        // chooses the next check.
                        if (DetectionState.isFullReportMode()) {
                            if(DetectionState.isUnsafe()) {
                                sslStripFound = true;
                                raiseAlert("ssl_strip_detect");
                            }
                            if(DetectionState.isCertCheckEnabled()) {
                                checkMalwareCert();
                            } else {
                                BusFactory.INSTANCE.post(new WifiCheckEvent("cert_detect", "wifi_safe"));
                            }
                        } else if(DetectionState.isUnsafe()) {
                            alertType = "ssl_strip_detect";
                            showWifiAlert(true);
                        }else {
                            if(certCheckEnabled) {
                                checkMalwareCert();
                            } else {
                                startKarmaDetect();
                            }
                        }
                        break;

                    case "cert_detect":
                        // In non-full mode this case always returns. A safe result continues to
                        // karma only when the certificate flag is on, and an issue opens the alert
                        // only under that flag.
                        if(!DetectionState.isFullReportMode()) {
                            if(TextUtils.isEmpty(result) || result.equals("wifi_safe")) {
                                if(certCheckEnabled) {
                                    startKarmaDetect();
                                }
                                return;
                            } else {
                                AppLog.d(TAG, "certificate pin detect found issue");
                                certIssue = result;
                                if(certCheckEnabled) {
                                    alertType = "cert_detect";
                                    raiseWifiAlert();
                                }
                                return;
                            }
                        } else {
                            // In full mode an issue is recorded without stopping. The chain then
                            // goes to karma if it is enabled, or otherwise ends with the result
                            // event.
                            if(!TextUtils.isEmpty(result) && !result.equals("wifi_safe")) {
                                AppLog.d(TAG, "certificate pin detect found issue");
                                certIssue = result;
                                certFound = true;
                                raiseAlert("cert_detect");
                            }
                        }
                        if(DetectionState.isKarmaCheckEnabled()) {
                            startKarmaDetect();
                        } else {
                            postResultEvent();
                        }
                        break;


                    case "karma_detect":
                        boolean karmaAlert = false;
                        // Full mode records a karma finding and always finishes by posting the
                        // result event.
                        if (DetectionState.isFullReportMode()) {
                            if(!TextUtils.isEmpty(result) && result.equals("wifi_unsafe")) {
                                AppLog.d(TAG, "karma detect found issue");
                                karmaFound = true;
                                raiseAlert("karma_detect");
                            }
                            postResultEvent();
                            return;
                        } else {
                            if(!TextUtils.isEmpty(result) && result.equals("wifi_unsafe")) {
                                AppLog.d(TAG, "karma detect found issue");
                                alertType = "karma_detect";
                                raiseWifiAlert();
                                return;
                            } else {
                                //Perform ARP Check
                                if (hasNetworkIssue || DeviceUtils.isArpCheckUnsupported()) {
                                    karmaAlert = true;
                                } else {
                                    AppLog.i(TAG, "checkArp");
                                    startArpCheck();
                                    return;
                                }
                            }
                        }
                        showWifiAlert(karmaAlert);
                        break;

                    case "arp_detect":
                        // Only the exact string "wifi_unsafe" counts as a finding; any other
                        // result still opens the alert screen with the flag set.
                        if(!TextUtils.isEmpty(result) && result.equals("wifi_unsafe")) {
                            alertType = "arp_detect";
                            DetectionState.setUnsafe(true);
                        }
                        showWifiAlert(true);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void startWifiStateService(Context context) {
        SslStripNotifier.start(context);
    }

    /**
     * Records a finding without showing anything, so full-report mode can keep running the
     * remaining checks.
     */
    private void raiseAlert(String type) {
        alertRaised = true;
        DetectionState.setUnsafe(true);
        alertType = type;

    }

    /**
     * Copies the accumulated state into a bundle for the alert activity route. The caller must
     * have set alertType, certIssue and the network flags first.
     */
    private void showWifiAlert(boolean isSafeEvent) {
        AppLog.i(TAG,"showWifiAlertInfo; "+DetectionState.isUnsafe());
        Bundle bundle = new Bundle();
        bundle.putBoolean(AlertExtras.KEY_ALERT_FLAG, isSafeEvent);
        bundle.putString(AlertExtras.KEY_ALERT_TYPE, alertType);
        bundle.putString(AlertExtras.KEY_CERT_ISSUE, certIssue);
        bundle.putBoolean(AlertExtras.KEY_NETWORK_ISSUE, hasNetworkIssue);
        bundle.putBoolean(AlertExtras.KEY_SSL_STRIP_DETECTED, sslStripDetected);
        bundle.putBoolean(AlertExtras.KEY_ENCRYPTED, isEncrypted);
        ActivityRouter.navigate("/product/wifi/WtpWifiAlertActivity", bundle);
    }

    /**
     * Written by the background probe in startChecks and read later by the event handlers.
     */
    private boolean isEncrypted = false;
    private boolean isWeakPassword = false;

    /*
     Entry point for basic checks, post check, event channels broadcasts event to each checks
     */
    private void startChecks() {

        // Clears the previous run's flags and findings before the background probe posts new
        // events.
        resetState();
        AppExecutors.getInstance().backgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {

                // Any of these three conditions marks a network issue, which skips the pings and
                // goes straight to encrypt_detect with SSL strip cleared.
                if (WifiUtils.isNetworkDown() ||
                        !WifiUtils.canReach(WifiCheckService.this, "https://probe.vpn.example")
                        ||
                        WifiUtils.isConnectionLimited(WifiCheckService.this)) {
                    hasNetworkIssue = true;
                }
                isEncrypted = WifiUtils.isEncrypted(WifiCheckService.this);
                isWeakPassword = WifiUtils.isWeakPassword(WifiCheckService.this);
                AppLog.i(TAG, "isEncrypt:" + isEncrypted);
                AppLog.i(TAG, "isWeakPassword:" + isWeakPassword);

                DetectionState.setEncrypted(isEncrypted);
                DetectionState.setWeakPassword(isWeakPassword);
                DetectionState.setWifiName(WifiUtils.getWifiName(WifiCheckService.this));
                if(hasNetworkIssue) {
                    sslStripDetected = false;
                    BusFactory.INSTANCE.post(new WifiCheckEvent("encrypt_detect", "wifi_safe"));
                } else {
                    // Posts internet_access, which starts the second ping through pingBing, while
                    // this thread performs the first reachability probe itself.
                    BusFactory.INSTANCE.post(new WifiCheckEvent("internet_access", "wifi_safe"));

                    boolean pingGoogle = WifiUtils.canReach(WifiCheckService.this, "https://www.google.com");
                    BusFactory.INSTANCE.post(new PingResultEvent("ping_bing", pingGoogle));
                }
            }
        });
    }

    private void resetState() {
        DetectionState.setUnsafe(false);
        // Encrypted defaults to true until the background probe stores the measured value.
        DetectionState.setEncrypted(true);
        DetectionState.setWeakPassword(false);
        DetectionState.setState(0);
        sslStripHandled = false;
        pingBingOk = false;
        pingGoogleOk = false;
        hasNetworkIssue = false;
        sslStripDetected = false;
        alertType = "";
        certIssue = "";
        certCheckEnabled = loadCertificateCheckFlag();

        alertRaised = false;
        sslStripFound = false;
        certFound = false;
        karmaFound = false;

        DetectionStateStore.reset();
    }

    /**
     * Runs the second reachability probe off the caller's thread and reports it as a
     * PingResultEvent.
     */
    private void pingBing() {
        AppExecutors.getInstance().backgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean pingBing =  WifiUtils.canReach(WifiCheckService.this, "https://www.bing.com");
                BusFactory.INSTANCE.post(new PingResultEvent("ping_google", pingBing));
            }
        });
    }

    /**
     * The checker is expected to report back through a cert_detect event, which continues the
     * chain.
     */
    private void checkMalwareCert() {
        AppLog.i(TAG, "check malware certificate");
        MalwareCertChecker.check(this);
    }

    /**
     * A new detector is created for each check and kept in a field so that onDestroy can stop it.
     */
    private void startArpCheck() {
        arpDetector = new ArpDetector();
        arpDetector.start(this);
    }

    private boolean hasNetworkIssue = false;
    private boolean sslStripDetected = false;

    private final static int MIN_API_VERSION = 26;

    /**
     * If the service cannot be started, or startService throws IllegalStateException, a safe
     * karma_detect is posted so that the chain still reaches its end.
     */
    @TargetApi(MIN_API_VERSION)
    private void startKarmaDetect() {
        AppLog.i(TAG, "Karma detect service start.");
        if(AppStateUtils.canStartService(WifiCheckService.this)) {
            try {
                karmaIntent = new Intent(WifiCheckService.this, KarmaDetectService.class);
                startService(karmaIntent);
            } catch (IllegalStateException e) {
                AppLog.e(TAG, "Not allowed to start karma service Intent");
                BusFactory.INSTANCE.post(new WifiCheckEvent("karma_detect", "wifi_safe"));
            }
            AppLog.i(TAG, "Karma detect service start successfully.");
        } else {
            AppLog.i(TAG, "Karma detect service start failure.");
            BusFactory.INSTANCE.post(new WifiCheckEvent("karma_detect", "wifi_safe"));
        }
    }

    private void showNetworkDetails() {
        NetworkInfoPresenter.present(this, hasNetworkIssue);
    }

    /**
     * Used in non-full mode: marks the state unsafe and opens the alert screen immediately, ending
     * the chain.
     */
    private void raiseWifiAlert() {
        DetectionState.setUnsafe(true);
        showWifiAlert(true);
    }

    /**
     * Final step of full-report mode: packs every recorded finding and the DetectionStateStore
     * network details into one WifiStateEvent.
     */
    private void postResultEvent() {
        EventBus.getDefault()
                .d(new WifiStateEvent(alertRaised, alertType, hasNetworkIssue, isEncrypted, sslStripDetected, certIssue,
                        sslStripFound, certFound, karmaFound, DetectionStateStore.networkInfo, DetectionStateStore.gatewayInfo,
                        DetectionStateStore.dnsInfo, DetectionStateStore.ispInfo));
    }

    /**
     * Looks up a static method reflectively and returns its Boolean. Any exception, such as the
     * class being absent, falls through to the default of true.
     */
    private boolean loadCertificateCheckFlag() {
        try {
            Class abTestClass = Class.forName("com.pelsavio.tmmssuite.tracker.ABTest");
            Method method = abTestClass.getDeclaredMethod("shouldCheckCertificate");
            if(method != null) {
                boolean enabled = (Boolean)method.invoke(abTestClass);
                AppLog.i(TAG, "should cerficate pin:" + enabled);
                return enabled;
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.d(TAG, "onCreate");
        registerEventHandlers();
    }

    @Override
    public void onDestroy() {
        AppLog.i(TAG, "onDestroy");

        // Stops the karma service and the ARP detector if this run started them.
        super.onDestroy();
        if (karmaIntent != null) {
            stopService(karmaIntent);
        }
        if (arpDetector != null)
            arpDetector.stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.d(TAG, "onStartCommand: " + startId);
        // Each start command runs a full new check cycle from reset. START_NOT_STICKY means the
        // system does not recreate the service after killing it unless new intents are delivered.
        startChecks();
        return START_NOT_STICKY;
    }
}
