/*
 * Routes wifi check events for a WifiCheckService, acting as a Kotlin Function1 whose type field
 * picks the event kind: type 0 handles PingResultEvent, and any other type handles ErrorInfo by
 * its title. With WifiCheckTask it forms a chain of stages. Each stage reads its outcome, updates
 * flags on the shared service (ping flags, mitmType, certIssue, the MITM preference flag) and then
 * either dispatches the next stage's event to both EventBus and SssHelper or ends with
 * showWifiAlert or postMitmAlert. The wifi_check_mdm preference selects the path: with it, the
 * wifi_check_ssl_strip, wifi_check_cert and wifi_check_karma preferences choose which stages run
 * and findings are only recorded; without it, most findings end the chain at once with
 * showWifiAlert(true).
 */
package wifi.check;

import app.report.listener.ActivityMessageHandler;

import app.certificate.CertCheckCallback;

import app.coroutine.EventBusHolder;
import app.coroutine.AnalyticsTrackerFallback;
import app.coroutine.EventBus;

import app.sss.SssHelper;

import app.log.DeviceUtil2;
import app.log.Logger2;

import logutil.LogFormat;

import app.browserhistory.MpaNetworkUtils;

import prefs.AppPreferences;

import net.alletec.ArpDetectHandler;
import net.alletec.ArpDetectState;

import app.result.ErrorInfo;
import app.result.PingResultEvent;

import app.task4.TaskExecutors;

import app.wifi.cert.WifiCheckUploader;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.bumptech.glide.manager.p_2;
import com.tencent.mmkv.MMKV;
import com.pelsavio.tmmssuite.wifisecurity.internel.service.WifiCheckService;

import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * One instance is made per event kind, and the type given to the constructor fixes which branch of
 * invoke runs for its whole life; service is the object whose fields every branch reads and
 * writes.
 */
public final class WifiCheckEventHandler implements Function1 {
    public final int type;
    public final WifiCheckService service;

    public WifiCheckEventHandler(WifiCheckService wifiCheckService, int i) {
        this.type = i;
        this.service = wifiCheckService;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Type 0 casts its argument to PingResultEvent and every other type casts to ErrorInfo, so
        // passing the wrong event kind fails with ClassCastException.
        switch (this.type) {
            case 0:
                PingResultEvent pingResultEvent = (PingResultEvent) obj;
                String str2 = pingResultEvent.target;
                boolean z = pingResultEvent.reachable;
                WifiCheckService wifiCheckService = this.service;
                // The connected network name is used only in the log line.
                String connectedWifiName = MpaNetworkUtils.getConnectedWifiName(wifiCheckService, true);
                Logger2.debug("WifiCheckService", "onInterAccessEvent: " + str2 + " result:" + z + ";wifiName:" + connectedWifiName);
                // The first reachable result sets weakPasswordFound and hasSslStrip and starts the
                // ssl strip stage; because weakPasswordFound then stays set, a later reachable
                // result falls through to the else branch instead of dispatching ssl_strip_detect
                // again.
                if (z && !wifiCheckService.weakPasswordFound) {
                    wifiCheckService.weakPasswordFound = true;
                    wifiCheckService.hasSslStrip = true;
                    // Every event goes to both the EventBus and the SssHelper relay, so listeners
                    // on either one see the same sequence.
                    EventBus.dispatch(EventBusHolder.get(), new ErrorInfo("ssl_strip_detect", "wifi_safe"));
                    AnalyticsTrackerFallback.track(SssHelper.getInstance(), new ErrorInfo("ssl_strip_detect", "wifi_safe"));
                } else {
                    // ping_google is what WifiCheckTask type 1 sends after probing bing.com, and
                    // ping_bing is what type 0 sends after probing google.com; each sets only its
                    // own arrival flag.
                    if (str2.equals("ping_google")) {
                        wifiCheckService.wifiAlerted = true;
                    } else if (str2.equals("ping_bing")) {
                        wifiCheckService.karmaFound = true;
                    }
                    // encrypt_detect fires only when both flags are set and the current result was
                    // unreachable. Example: ping_bing false sets karmaFound, then ping_google
                    // false sets wifiAlerted and dispatches it. If the first ping was reachable,
                    // its flag was never set, so the pair never completes.
                    if (wifiCheckService.karmaFound && wifiCheckService.wifiAlerted && !z) {
                        wifiCheckService.hasSslStrip = false;
                        EventBus.dispatch(EventBusHolder.get(), new ErrorInfo("encrypt_detect", "wifi_safe"));
                        AnalyticsTrackerFallback.track(SssHelper.getInstance(), new ErrorInfo("encrypt_detect", "wifi_safe"));
                    }
                }
                return Unit.INSTANCE;
            default:
                ErrorInfo errorInfo = (ErrorInfo) obj;
                WifiCheckService wifiCheckService2 = this.service;
                String connectedWifiName2 = MpaNetworkUtils.getConnectedWifiName(wifiCheckService2, true);
                Logger2.debug("WifiCheckService", "WifiCheckEvent: " + errorInfo.getMessage() + ";" + errorInfo.getTitle() + ";wifiName:" + connectedWifiName2);
                // internet_access submits a type 1 WifiCheckTask to the background executor; its
                // ping_google result comes back through the type 0 branch above.
                if (errorInfo.getTitle().equals("internet_access")) {
                    TaskExecutors.getInstance().backgroundExecutor.execute(new WifiCheckTask(wifiCheckService2, 1));
                } else if (errorInfo.getTitle().equals("ssl_strip_detect")) {
                    // With wifi_check_mdm set, the ssl strip check runs only if
                    // wifi_check_ssl_strip is also set; otherwise ssl_strip_result is dispatched
                    // at once so the chain moves to the certificate stage. Without mdm the check
                    // always runs.
                    if (AppPreferences.store.decodeBool("wifi_check_mdm", false)) {
                        MMKV mmkv = AppPreferences.store;
                        if (mmkv.decodeBool("wifi_check_ssl_strip", false)) {
                            new Thread(new p_2(2, wifiCheckService2, wifiCheckService2.mitmDetected)).start();
                        } else {
                            EventBus.dispatch(EventBusHolder.get(), new ErrorInfo("ssl_strip_result", "wifi_safe"));
                            AnalyticsTrackerFallback.track(SssHelper.getInstance(), new ErrorInfo("ssl_strip_result", "wifi_safe"));
                        }
                    } else {
                        new Thread(new p_2(2, wifiCheckService2, wifiCheckService2.mitmDetected)).start();
                    }
                } else {
                    // The message carries the stage outcome. For cert_detect, any non-empty value
                    // other than wifi_safe is the reported issue; for karma_detect and arp_detect,
                    // only wifi_unsafe counts as a finding.
                    String str3 = errorInfo.getMessage();
                    if (errorInfo.getTitle().equals("ssl_strip_result")) {
                        MMKV mmkv2 = AppPreferences.store;
                        // In mdm mode, an existing MITM flag only records ssl_strip_detect as
                        // mitmType. The certificate stage then runs if wifi_check_cert is set;
                        // otherwise cert_detect is dispatched with a wifi_safe result so the stage
                        // is skipped.
                        if (mmkv2.decodeBool("wifi_check_mdm", false)) {
                            if (AppPreferences.isMitmFlagged()) {
                                AppPreferences.setMitmFlag(true);
                                wifiCheckService2.mitmType = "ssl_strip_detect";
                            }
                            if (mmkv2.decodeBool("wifi_check_cert", false)) {
                                Logger2.info("WifiCheckService", "check malware certificate");
                                // No event is dispatched here; the chain continues only through
                                // CertCheckCallback.
                                WifiCheckUploader.uploadCheck(wifiCheckService2, 2131820551, WifiCheckUploader.tagChars, wifiCheckService2.getResources().getString(2131888824), new CertCheckCallback(wifiCheckService2, 3));
                            } else {
                                EventBus.dispatch(EventBusHolder.get(), new ErrorInfo("cert_detect", "wifi_safe"));
                                AnalyticsTrackerFallback.track(SssHelper.getInstance(), new ErrorInfo("cert_detect", "wifi_safe"));
                            }
                        } else if (AppPreferences.isMitmFlagged()) {
                            wifiCheckService2.mitmType = "ssl_strip_detect";
                            wifiCheckService2.showWifiAlert(true);
                        } else if (wifiCheckService2.shouldCheckCertificate) {
                            Logger2.info("WifiCheckService", "check malware certificate");
                            WifiCheckUploader.uploadCheck(wifiCheckService2, 2131820551, WifiCheckUploader.tagChars, wifiCheckService2.getResources().getString(2131888824), new CertCheckCallback(wifiCheckService2, 3));
                        } else {
                            wifiCheckService2.startKarmaDetect();
                        }
                    } else if (errorInfo.getTitle().equals("cert_detect")) {
                        // In mdm mode a certificate issue is stored and flagged, but the chain
                        // goes on: karma detection runs when wifi_check_karma is set, and
                        // otherwise postMitmAlert reports what has been gathered.
                        if (AppPreferences.store.decodeBool("wifi_check_mdm", false)) {
                            if (str3 != null && !TextUtils.isEmpty(str3) && !str3.equals("wifi_safe")) {
                                Logger2.debug("WifiCheckService", "certificate pin detect found issue");
                                wifiCheckService2.certIssue = str3;
                                AppPreferences.setMitmFlag(true);
                                wifiCheckService2.mitmType = "cert_detect";
                            }
                            if (AppPreferences.store.decodeBool("wifi_check_karma", false)) {
                                wifiCheckService2.startKarmaDetect();
                            } else {
                                wifiCheckService2.postMitmAlert();
                            }
                        } else if (str3 != null && !TextUtils.isEmpty(str3) && !str3.equals("wifi_safe")) {
                            Logger2.debug("WifiCheckService", "certificate pin detect found issue");
                            wifiCheckService2.certIssue = str3;
                            if (wifiCheckService2.shouldCheckCertificate) {
                                wifiCheckService2.mitmType = "cert_detect";
                                AppPreferences.setMitmFlag(true);
                                wifiCheckService2.showWifiAlert(true);
                            }
                        } else if (wifiCheckService2.shouldCheckCertificate) {
                            wifiCheckService2.startKarmaDetect();
                        }
                    } else if (errorInfo.getTitle().equals("karma_detect")) {
                        // Mdm mode always finishes here with postMitmAlert, whether or not karma
                        // found something.
                        if (AppPreferences.store.decodeBool("wifi_check_mdm", false)) {
                            if (str3 != null && !TextUtils.isEmpty(str3) && str3.equals("wifi_unsafe")) {
                                Logger2.debug("WifiCheckService", "karma detect found issue");
                                AppPreferences.setMitmFlag(true);
                                wifiCheckService2.mitmType = "karma_detect";
                            }
                            wifiCheckService2.postMitmAlert();
                        } else if (str3 != null && !TextUtils.isEmpty(str3) && str3.equals("wifi_unsafe")) {
                            Logger2.debug("WifiCheckService", "karma detect found issue");
                            wifiCheckService2.mitmType = "karma_detect";
                            AppPreferences.setMitmFlag(true);
                            wifiCheckService2.showWifiAlert(true);
                        } else if (wifiCheckService2.mitmDetected || DeviceUtil2.isAndroid10OrLater()) {
                            wifiCheckService2.showWifiAlert(true);
                        } else {
                            Logger2.info("WifiCheckService", "checkArp");
                            // The state object holds the detector callback, a dedicated
                            // HandlerThread and the handler bound to that thread's looper; the
                            // callback refers back to the state only through a WeakReference.
                            ArpDetectState arpDetectState = new ArpDetectState();
                            wifiCheckService2.detector = arpDetectState;
                            ActivityMessageHandler detectorCallback = new ActivityMessageHandler(8);
                            detectorCallback.setRef(new WeakReference<>(arpDetectState));
                            arpDetectState.detector = detectorCallback;
                            (arpDetectState.thread = new HandlerThread("ArpDetectThread")).start();
                            ArpDetectHandler arpDetectHandler = new ArpDetectHandler(arpDetectState.thread.getLooper());
                            // targetIps and pendingResults must exist before message 0 is sent;
                            // targetIps stays empty when the local or gateway address is unknown.
                            arpDetectHandler.targetIps = new ArrayList<>();
                            arpDetectHandler.pendingResults = new ConcurrentHashMap<>();
                            String localIp = null;
                            arpDetectState.handler = arpDetectHandler;
                            ActivityMessageHandler stateCallback = arpDetectState.detector;
                            arpDetectHandler.context = wifiCheckService2;
                            arpDetectHandler.listener = stateCallback;
                            // the last non-loopback IPv4 address found is taken as the local address
                            try {
                                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                                while (networkInterfaces.hasMoreElements()) {
                                    Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                                    while (inetAddresses.hasMoreElements()) {
                                        InetAddress address = inetAddresses.nextElement();
                                        if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                                            localIp = address.getHostAddress();
                                        }
                                    }
                                }
                            } catch (SocketException e) {
                                // A SocketException leaves localIp null, so the target list below
                                // is not filled.
                                e.printStackTrace();
                            }
                            LogFormat.debug("local ip = ", localIp, "NetworkUtils");
                            String gatewayIp = MpaNetworkUtils.INSTANCE.getGatewayIp(arpDetectHandler.context);
                            // Both addresses are needed: localIp supplies the prefix, and both are
                            // removed from the list.
                            if (!TextUtils.isEmpty(localIp) && !TextUtils.isEmpty(gatewayIp)) {
                                ArrayList<String> ipList = arpDetectHandler.targetIps;
                                ipList.clear();
                                // all hosts .1 to .254 of the local subnet, except this device and the gateway
                                String prefix = localIp.substring(0, localIp.lastIndexOf(".") + 1);
                                for (int i = 1; i < 255; i++) {
                                    ipList.add(prefix + i);
                                }
                                ipList.remove(localIp);
                                ipList.remove(gatewayIp);
                            }
                            Handler handler = arpDetectState.handler;
                            // Message 0 starts the work on ArpDetectThread, and it is sent even
                            // when targetIps is empty.
                            handler.sendMessage(handler.obtainMessage(0));
                        }
                    } else if (errorInfo.getTitle().equals("arp_detect")) {
                        // ARP is the final stage: the alert is shown whether or not wifi_unsafe
                        // was reported, and only the MITM type and flag depend on it.
                        if (str3 != null && !TextUtils.isEmpty(str3) && str3.equals("wifi_unsafe")) {
                            wifiCheckService2.mitmType = "arp_detect";
                            AppPreferences.setMitmFlag(true);
                        }
                        wifiCheckService2.showWifiAlert(true);
                    } else if (errorInfo.getTitle().equals("encrypt_detect")) {
                        // certPinned holds the encryption result stored by WifiCheckTask type 0,
                        // so an unencrypted network gets showWifiAlert(true) and an encrypted one
                        // gets showWifiAlert(false).
                        if (!wifiCheckService2.certPinned) {
                            wifiCheckService2.showWifiAlert(true);
                        } else {
                            wifiCheckService2.showWifiAlert(false);
                        }
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
