/*
 * Watches a client process from a background service and, when that process is gone or stops
 * answering while some product is enabled, checks the VPN status and, if it is disconnected,
 * restarts this service with command 6 and asks the VPN to disconnect. onStartCommand first
 * handles numbered WATCHDOG_COMMAND intents, then rebuilds a Handler on a dedicated HandlerThread
 * whose START, WATCH and PROCESS_CHANGE messages form a polling loop: WATCH checks the process and
 * runs an ack/echo handshake, and PROCESS_CHANGE runs doAction, which calls doCrashAction once per
 * arming. WaitEchoReceiver, registered in onCreate, turns the handshake reply and the user's
 * ask-later, never-ask and stop-broadcast choices into changes to shared flags, above all
 * crashActionDone, which decides whether the crash path may run again. These flags are written
 * from the main thread and from the watchdog thread alike. An ask-later choice schedules a delayed
 * doCrashAction on a second HandlerThread.
 */
package com.pelsavio.vpn.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.pelsavio.vpn.common.IRemoteTmVPNService;
import com.pelsavio.vpn.common.TmVPNVersionInfo;
import com.pelsavio.vpn.common.VersionInfo;
import com.pelsavio.vpn.common.VpnSqliteAdapter;
import com.pelsavio.vpn.common.VpnSqliteAdapter.ProductInfo;
import com.pelsavio.vpn.common.data.AskReboot;
import com.pelsavio.vpn.error.PackageChecker;
import com.pelsavio.vpn.global.DBStateManager;
import com.pelsavio.vpn.global.YamatoVPN;
import com.pelsavio.vpn.global.YamatoVPN.VPNCallback;
import com.pelsavio.vpn.utils.PermissionUtils;
import com.pelsavio.vpn.utils.PreferenceUtils;
import com.pelsavio.vpn.utils.ProxyUtils;

import java.util.ArrayList;
import java.util.List;

public class TmVpnWatchdogService extends Service {
    private static final String TAG = "WatchDog";
    /**
     * Looper thread for the watch loop; created lazily in onStartCommand and set back to null only
     * by the STOP message.
     */
    HandlerThread handlerThread;
    /**
     * Replaced on every onStartCommand call, so removeHandlers only clears messages queued through
     * whichever handler object this field holds at that moment.
     */
    private Handler handler;
    /**
     * Handshake pair: isEchoSent marks that sendAck went out this round, isEchoed is set by the
     * recv_echo broadcast, and the WATCH round five seconds later reads both and clears them.
     */
    boolean isEchoed = false;
    boolean isEchoSent = false;
    private boolean isRemoveTaskFromSwipping = false;

    protected IRemoteTmVPNService mRemoteVpnService = null;

    private WaitEchoReceiver recv;

    /**
     * Message codes for the watch handler: START begins monitoring, WATCH runs one check,
     * PROCESS_CHANGE runs doAction, STOP quits the looper.
     */
    static final int START = 0x0001;
    static final int WATCH = 0x0002;
    static final int PROCESS_CHANGE = 0x0003;
    static final int STOP = 0x0004;

    /**
     * Message code used only on the later thread built by runLaterThread.
     */
    static final int ASK_LATER_DELAY = 1;

    /**
     * Set by the START message and cleared in onDestroy; while true, onStartCommand queues no
     * further START.
     */
    boolean isWatchDogStarted = false;
    /**
     * Lets the permission-denied broadcast in onStartCommand go out at most once per service
     * instance.
     */
    boolean isStoppedByPermssionDeny = false;
    /**
     * Package from the last disconnect command or ask-later broadcast; runLaterThread sends it as
     * the payload of the delayed message.
     */
    String disconnectPkg = null;

    boolean isVPNAlive = false;
    /**
     * Gate for the crash path: doAction calls doCrashAction only while this is false. A completed
     * doCrashAction and the command, proxy, disconnect and stop-broadcast paths set it true; only
     * the recv_echo broadcast sets it false again, re-arming the crash path.
     */
    boolean crashActionDone = false;
    /**
     * Set by the ask-later broadcast and cleared by the echo, never-ask and stop-broadcast
     * branches; runLaterThread schedules nothing unless it is true.
     */
    boolean isLaterMsgNeed2Send = false;

    /**
     * Marks every product row in the database as disabled while keeping each row's own version; a
     * null product list leaves the database untouched. Reached from the never-ask broadcast.
     */
    final void disabledAllProducts() {
        Log.d(TAG, "disabledAllProducts");
        Log.d(TAG, "[DUMP ENTER disabledAllProducts ] Pss:" + Debug.getPss());

        VpnSqliteAdapter vpnDb = VpnSqliteAdapter
                .getInstance(getApplicationContext());
        final ArrayList<ProductInfo> products = vpnDb.getProductList();
        if (products != null) {
            for (final ProductInfo pp : products) {
                String productName = pp.productName;
                vpnDb.setEnableProduct2DB(productName, false, pp.version);
            }
        }

        Log.d(TAG, "[DUMP LEAVE disabledAllProducts ] Pss:" + Debug.getPss());
    }

    /**
     * Milliseconds between regular WATCH checks and after each doAction: 30,000 ms, that is 30
     * seconds.
     */
    final static int WATCH_DOG_TIMEOUT = 30000;

    /**
     * Runs on the watchdog thread for PROCESS_CHANGE. It clears the handshake flags so the next
     * WATCH starts a fresh ack round, runs the crash path only if it is armed, and then re-queues
     * WATCH after 30 seconds so monitoring continues whether or not the crash path ran.
     */
    final void doAction() {
        Log.d(TAG, "do Action !!");
        Log.d(TAG, "[DUMP Enter doAction] Pss:" + Debug.getPss());

        isEchoSent = false;
        isEchoed = false;

        Log.d(TAG, "crashAction:" + crashActionDone);
        if (!crashActionDone) {
            Log.d(TAG, "doAction [CRASH]!!");
            doCrashAction(false, null);
        }

        Log.d(TAG, "[DUMP Leave doAction] Pss:" + Debug.getPss());
        handler.sendEmptyMessageDelayed(WATCH, WATCH_DOG_TIMEOUT);
    }

    /**
     * With isAskLater true it targets the package carried by the delayed ask-later message;
     * otherwise it targets the VPN owner stored in the database, but only when some product is in
     * use. The isLater flag passed on to sendMonitorCrash matches the isAskLater argument.
     */
    final void doCrashAction(boolean isAskLater, String pkg) {
        Log.e(TAG, "doCrashAction: isAskLater:" + isAskLater + " , pkgName:"
                + pkg);
        Log.d(TAG, "[DUMP Enter doCrashAction] Pss:" + Debug.getPss());

        try {
            VpnSqliteAdapter vpnDb = VpnSqliteAdapter
                    .getInstance(getApplicationContext());
            DBStateManager dbStateMngr = new DBStateManager(
                    getApplicationContext());
            ProductInfo topProduct = vpnDb.getVPNOwner();

            if (isAskLater) {
                if (pkg != null) {
                    sendMonitorCrash(pkg, true);
                }

            }

            else {
                // If the owner is enabled and still installed, it is the target; if it is no
                // longer installed, its row is disabled and the highest-version product from
                // selectHost is tried instead.
                if (isAnyProductEnabled()) {
                    boolean isTopProductRegistered = dbStateMngr
                            .isPackageInstalled(topProduct.productName);

                    if (topProduct != null && topProduct.isEnable
                            && isTopProductRegistered) {
                        sendMonitorCrash(topProduct.productName, false);
                    }

                    else if (topProduct != null && !isTopProductRegistered) {
                        // select new host and enabled it.
                        Log.e(TAG, "it might be uninstalled");
                        // reset product of uninstalled product
                        resetProduct(topProduct.productName);
                        String newHost = selectHost();
                        sendMonitorCrash(newHost, false);
                    }
                }

                else {
                    Log.e(TAG, "no product enabled or no later action");
                }
            }

            // Reached even when no branch sent anything, so one crash round disarms the gate until
            // the next echo. If anything above throws, the catch skips this line and the gate
            // stays as it was.
            crashActionDone = true;
        }

        catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "[DUMP Leave doCrashAction] Pss:" + Debug.getPss());
    }

    /**
     * Handles command 2: tells listeners that the VPN was disconnected, then disarms the crash
     * path here and, through STOP_BROADCAST, in every receiver of that action.
     */
    private void doDisconnectedAction(Intent intent) {
        Log.d(TAG, "[DUMP Enter doDisconnectedAction] Pss:" + Debug.getPss());

        Log.d(TAG,
                "send ui broadcast directly : BROADCAST_UI_VPN_DISCONNECTED , dog : "
                        + getApplicationContext().getPackageName());
        Intent outgoing = new Intent();
        outgoing.setAction("com.pelsavio.vpn.ui.VPN_DISCONNECTED");
        outgoing.putExtra("KEY_PRODUCT_PKG", getApplicationContext()
                .getPackageName());
        outgoing.putExtra("KEY_VPN_DISCONNECTED_TYPE", "DISCONNECT");
        // The incoming intent's extras are copied after the two keys are set, so any key it also
        // carries, such as the sender's KEY_PRODUCT_PKG, replaces the value written above.
        outgoing.putExtras(intent);
        // sendBroadcastToProduct drops this broadcast while a proxy or hotspot is in use and
        // disarms the loop instead.
        sendBroadcastToProduct(outgoing);
        crashActionDone = true;
        notifyOtherDogsStopBroadcast();

        Log.d(TAG, "[DUMP Leave doDisconnectedAction] Pss:" + Debug.getPss());
    }

    /**
     * Handles commands 1 and 8: announces PROXY_ENABLED with this app's package, disarms the crash
     * path and sends STOP_BROADCAST.
     */
    private void doProxyAction() {
        Log.d(TAG, "[DUMP Enter doProxyAction] Pss:" + Debug.getPss());

        Intent outgoing = new Intent();
        outgoing.setAction("com.pelsavio.vpn.watchdog.PROXY_ENABLED");
        outgoing.putExtra("KEY_PRODUCT_PKG", getApplicationContext()
                .getPackageName());
        sendBroadcastToProduct(outgoing);
        crashActionDone = true;
        notifyOtherDogsStopBroadcast();

        Log.d(TAG, "[DUMP Leave doProxyAction] Pss:" + Debug.getPss());
    }

    /**
     * Thin wrapper over the database's in-use query; one WATCH round may call it twice.
     */
    final boolean isAnyProductEnabled() {
        Log.d(TAG, "[DUMP Enter isAnyProductEnabled] Pss:" + Debug.getPss());

        VpnSqliteAdapter vpnDb = VpnSqliteAdapter
                .getInstance(getApplicationContext());
        boolean isEnable = vpnDb.isAnyProductInUse();

        Log.d(TAG, "isAnyProductEnable ? " + isEnable);
        Log.d(TAG, "[DUMP Leave isAnyProductEnabled] Pss:" + Debug.getPss());
        return isEnable;
    }

    /**
     * Scans the running app processes that ActivityManager reports and treats a name containing
     * the fixed substring as alive, so a process name with a suffix such as a colon-named
     * subprocess also matches. The first match returns at once.
     */
    final boolean isProcessAlive() {
        Log.d(TAG, "[DUMP Enter isProcessAlive] Pss:" + Debug.getPss());

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : list) {

            if (appProcess.processName.contains("com.pelsavio.yamato")) {
                Log.d(TAG, "[DUMP Leave isProcessAlive] Pss:" + Debug.getPss());
                return true;
            }
        }

        Log.d(TAG, "[DUMP Leave isProcessAlive] Pss:" + Debug.getPss());
        return false;
    }

    /**
     * Goes through sendBroadcastToProduct like the other notices. This service's own receiver also
     * listens for STOP_BROADCAST, so it disarms itself as well as any other registered receiver of
     * the action.
     */
    private void notifyOtherDogsStopBroadcast() {
        Log.d(TAG, "need to notify other dogs stop broadcast action");
        Log.d(TAG,
                "[DUMP Enter notifyOtherDogsStopBroadcast] Pss:"
                        + Debug.getPss());

        Intent outgoing = new Intent();
        outgoing.setAction("com.pelsavio.vpn.watchdog.STOP_BROADCAST");
        outgoing.putExtra("KEY_PRODUCT_PKG", getApplicationContext()
                .getPackageName());
        sendBroadcastToProduct(outgoing);

        Log.d(TAG,
                "[DUMP Leave notifyOtherDogsStopBroadcast] Pss:"
                        + Debug.getPss());
    }

    /**
     * Removes pending START, WATCH and PROCESS_CHANGE messages but not STOP, and does not touch
     * the later thread. Because WATCH re-queues itself, this halts polling until something queues
     * START or WATCH again. Before the first handler exists it does nothing.
     */
    private void removeHandlers() {
        Log.d(TAG, "[DUMP Enter removeHandlers] Pss:" + Debug.getPss());

        if (handler != null) {
            handler.removeMessages(START);
            handler.removeMessages(WATCH);
            handler.removeMessages(PROCESS_CHANGE);
        }

        Log.d(TAG, "[DUMP Leave removeHandlers] Pss:" + Debug.getPss());
    }

    /**
     * Disables one product's row, writing the current full version string rather than the version
     * stored for that product.
     */
    private void resetProduct(String pkgName) {
        VpnSqliteAdapter vpnDb = VpnSqliteAdapter
                .getInstance(getApplicationContext());

        vpnDb.setEnableProduct2DB(pkgName, false, VersionInfo.getFullVerString());
    }

    /**
     * Thread and handler for the delayed ask-later message, replaced on each runLaterThread call.
     */
    HandlerThread thread = null;
    Handler mHandler = null;

    /**
     * Called from the receiver on ask-later. Quitting the previous later thread discards any
     * message it still held, so only the latest choice remains pending. A fresh thread then gets
     * one ASK_LATER_DELAY message that carries disconnectPkg.
     */
    final void runLaterThread() {
        Log.d(TAG, "runLaterThread");
        Log.d(TAG, "[DUMP ENTER runLaterThread ] Pss:" + Debug.getPss());

        try {
            if (isLaterMsgNeed2Send) {
                if (thread != null) {
                    thread.quit();
                    thread = null;
                }

                thread = new HandlerThread("later");
                thread.start();

                if (mHandler != null) {
                    mHandler.getLooper().quit();
                }

                // Create a new Handler to post message to the later thread
                mHandler = new Handler(thread.getLooper()) {

                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {

                        case ASK_LATER_DELAY: {
                            // Runs on the later thread and calls doCrashAction directly, so it
                            // does not pass the crashActionDone check in doAction.
                            doCrashAction(true, msg.obj.toString());
                            break;
                        }
                        }

                    }
                };

                Log.d(TAG, "dely to send again");
                Message obt = Message.obtain(mHandler, ASK_LATER_DELAY);
                obt.obj = disconnectPkg;

                // When the stored package is this app's own, an AskReboot record with isPopup true
                // is saved; the recv_echo branch later saves one with isPopup false for the same
                // package.
                if (obt.obj != null
                        && obt.obj.toString().equals(
                                getApplicationContext().getPackageName())) {
                    AskReboot askReboot = new AskReboot();
                    askReboot.isPopup = true;
                    askReboot.pkgName = getApplicationContext().getPackageName();
                    PreferenceUtils.setAskLaterAtReboot(
                            getApplicationContext(), askReboot);
                }

                // set the delay ..
                if (PackageChecker.isProduction()) {

                    // 1*24*60*60*1000 evaluates to 86,400,000 ms, below the int maximum of
                    // 2,147,483,647, so the int product does not overflow.
                    mHandler.sendMessageDelayed(obt, 1 * 24 * 60 * 60 * 1000); // always 1 day
                }

                else {
                    // Outside production the same message fires after 30,000 ms.
                    mHandler.sendMessageDelayed(obt, 30 * 1000);
                }

            }
        }

        catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "[DUMP LEAVE runLaterThread ] Pss:" + Debug.getPss());

    }

    /**
     * Returns the package of the highest-version product recorded in the database, or null when
     * the database returns no such product.
     */
    private String selectHost() {
        Log.e(TAG, "selectHost");
        Log.d(TAG, "[DUMP Enter selectHost] Pss:" + Debug.getPss());

        String pkg = null;
        VpnSqliteAdapter vpnDb = VpnSqliteAdapter
                .getInstance(getApplicationContext());
        TmVPNVersionInfo version = vpnDb.getTopVersionProduct();
        if (version != null) {

            pkg = version.getPkg();
        }

        Log.e(TAG, "new host:" + pkg);

        Log.d(TAG, "[DUMP Leave selectHost] Pss:" + Debug.getPss());
        return pkg;
    }

    /**
     * First half of the handshake: broadcasts ack_alive with no extras, and the WATCH round five
     * seconds later checks whether recv_echo arrived in between.
     */
    final void sendAck() {
        Log.d(TAG, "====watch dog====");
        Log.d(TAG, "sendAck >>>");

        Log.d(TAG, "[DUMP Enter sendAck] Pss:" + Debug.getPss());
        Intent intent = new Intent();
        intent.setAction("com.pelsavio.vpn.watchdog.ack_alive");
        sendBroadcastToProduct(intent);

        Log.d(TAG, "[DUMP Leave sendAck] Pss:" + Debug.getPss());
    }

    /**
     * Every broadcast of the watchdog except the permission-denied state change passes through
     * here. Inside the com.pelsavio.vpn.module package nothing is sent. A VPN_DISCONNECTED
     * broadcast is dropped while a proxy or hotspot is in use; in that case the crash path is
     * disarmed and queued watch messages are removed, which halts polling.
     */
    final void sendBroadcastToProduct(Intent intent) {
        Log.d(TAG, "[DUMP ENTER sendBroadcastToProduct] Pss:" + Debug.getPss());

        if (!this.getApplication().getPackageName()
                .equals("com.pelsavio.vpn.module")) {
            String action = intent.getAction();
            Log.d(TAG, "[sendBroadcastToProduct] action:" + action);
            if (action != null && action.equals("com.pelsavio.vpn.ui.VPN_DISCONNECTED")) {
                if (ProxyUtils.isProxyOrHotsportUsed(getApplicationContext())) {
                    Log.e(TAG,
                            "Proxy enabled, should not send vpn disconnect");
                    crashActionDone = true;
                    removeHandlers();
                    return;
                }
            }

            sendBroadcast(intent);
        } else {
            Log.d(TAG, "this is testing app don't broadcast");
        }

        Log.d(TAG, "[DUMP Leave sendBroadcastToProduct] Pss:" + Debug.getPss());
    }

    /**
     * Returns at once when the VPN components are not present. Otherwise it asks YamatoVPN for the
     * status: when the VPN is connected it only records isVPNAlive; when it is disconnected and no
     * proxy or hotspot is in use, it restarts this service and disconnects the VPN on a new
     * thread.
     */
    private void sendMonitorCrash(final String pkgName, final boolean isLater) {
        Log.e(TAG, "crash....try to restart owner :" + pkgName
                + " from dog : " + getApplicationContext().getPackageName());
        Log.d(TAG, "DUMP Enter sendMonitorCrash] Pss:" + Debug.getPss());

        if (!PackageChecker.isVPNComponentsExist(getApplicationContext())) {
            return;
        }

        try {
            YamatoVPN.getStatus(getApplicationContext(), new VPNCallback() {

                @Override
                public void result(boolean isVpnConnected,
                        boolean isVpnConfigCompleted) {
                    Log.d(TAG, "check vpn status : " + isVpnConnected);
                    if (!isVpnConnected) {
                        if (ProxyUtils
                                .isProxyOrHotsportUsed(getApplicationContext())) {
                            Log.e(TAG,
                                    "proxy enabled, should not resent again!!!");
                        }

                        else {
                            Log.e(TAG,
                                    "proxy not enabled, send to wake up watchdog!!");
                            isVPNAlive = false;
                            // The target package rides in the intent action, not in an extra;
                            // onStartCommand handles command 6 by removing queued watch messages
                            // and setting crashActionDone.
                            Intent intent = new Intent(
                                    getApplicationContext(),
                                    TmVpnWatchdogService.class);
                            intent.setAction(pkgName);
                            intent.putExtra("WATCHDOG_COMMAND", 6);
                            startService(intent);
                            Log.d(TAG,
                                    "[DUMP start disconnect thread] Pss:"
                                            + Debug.getPss());
                            // Disconnect runs on a new thread; its callback calls stopVpn on the
                            // remote service that disconnect returned into mRemoteVpnService, and
                            // any exception there is caught and logged.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {

                                    mRemoteVpnService = YamatoVPN.disconnect(
                                            getApplicationContext(),
                                            new VPNCallback() {
                                                @Override
                                                public void result(
                                                        boolean isVpnConnected,
                                                        boolean isVpnConfigCompleted) {
                                                    try {
                                                        Log.d(TAG, "stop vpn from " + TmVpnWatchdogService.this
                                                                        .getClass()
                                                                        .getName());
                                                        mRemoteVpnService.stopVpn();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                            }).start();
                            Log.d(TAG,
                                    "[DUMP end disconnect thread] Pss:"
                                            + Debug.getPss());
                        }
                    }

                    else {
                        Log.d(TAG, "vpn is connected, cancel the watchdog");
                        isVPNAlive = true;
                    }
                }
            });
        }

        catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "[DUMP Leave sendMonitorCrash] Pss:" + Debug.getPss());
    }

    /**
     * Runs on the main thread and turns broadcasts into flag changes; null intents, null actions
     * and actions without a branch below are ignored.
     */
    final class WaitEchoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    // Read for every action but used only by the ask-later branch.
                    String senderPkg = intent.getStringExtra("KEY_PRODUCT_PKG");
                    if (action.equals("com.pelsavio.vpn.watchdog.recv_echo")) {
                        Log.d(TAG,
                                "[DUMP START receive BROADCAST_WATCHDOG_RECV] Pss:"
                                        + Debug.getPss());
                        // Reply to sendAck. Setting crashActionDone to false re-arms the crash
                        // path, so a later round without a reply can run doCrashAction again.
                        isEchoed = true;
                        isLaterMsgNeed2Send = false;
                        crashActionDone = false;

                        AskReboot askRebootData = new AskReboot();
                        askRebootData.isPopup = false;
                        askRebootData.pkgName = getApplicationContext()
                                .getPackageName();
                        PreferenceUtils.setAskLaterAtReboot(
                                getApplicationContext(), askRebootData);
                        Log.d(TAG, "<<< service echo");

                        Log.d(TAG,
                                "[DUMP END receive BROADCAST_WATCHDOG_RECV] Pss:"
                                        + Debug.getPss());
                    } else if (action.equals("com.pelsavio.vpn.watchdog.ASK_LATER")) {
                        Log.d(TAG, "BROADCAST_WATCHDOG_UI_CMD_VPN_ASK_LATER");
                        Log.d(TAG,
                                "[DUMP START receive BROADCAST_WATCHDOG_RECV] Pss:"
                                        + Debug.getPss());
                        // Records the sender's package and schedules the delayed crash action
                        // through runLaterThread.
                        isLaterMsgNeed2Send = true;
                        disconnectPkg = senderPkg;
                        runLaterThread();

                        Log.d(TAG,
                                "[DUMP END receive BROADCAST_WATCHDOG_RECV] Pss:"
                                        + Debug.getPss());
                    } else if (action
                            .equals("com.pelsavio.vpn.watchdog.NEVER_ASK")) {
                        Log.d(TAG, "BROADCAST_WATCHDOG_UI_CMD_VPN_NEVER_ASK");
                        Log.d(TAG,
                                "[DUMP START receive BROADCAST_WATCHDOG_UI_CMD_VPN_NEVER_ASK] Pss:"
                                        + Debug.getPss());
                        // Clears the ask-later flag and marks every product row disabled in the
                        // database.
                        isLaterMsgNeed2Send = false;

                        disabledAllProducts();
                        Log.d(TAG,
                                "[DUMP END receive BROADCAST_WATCHDOG_UI_CMD_VPN_NEVER_ASK] Pss:"
                                        + Debug.getPss());
                    } else if (action
                            .equals("com.pelsavio.vpn.watchdog.STOP_BROADCAST")) {
                        Log.d(TAG,
                                "BROADCAST_WATCHDOG_MONITOR_STOP_BROADCAST");
                        Log.d(TAG,
                                "[DUMP START receive BROADCAST_WATCHDOG_MONITOR_STOP_BROADCAST] Pss:"
                                        + Debug.getPss());

                        // Sent by this or another watchdog after a disconnect, proxy or permission
                        // command, so the crash path is disarmed here as well.
                        isLaterMsgNeed2Send = false;
                        crashActionDone = true;

                        Log.d(TAG,
                                "[DUMP END receive BROADCAST_WATCHDOG_MONITOR_STOP_BROADCAST] Pss:"
                                        + Debug.getPss());

                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The receiver stays registered from here until onDestroy unregisters it.
        recv = new WaitEchoReceiver();
        IntentFilter inft = new IntentFilter();
        inft.addAction("com.pelsavio.vpn.watchdog.recv_echo");
        inft.addAction("com.pelsavio.vpn.watchdog.NEVER_ASK");
        inft.addAction("com.pelsavio.vpn.watchdog.ASK_LATER");
        inft.addAction("com.pelsavio.vpn.watchdog.WHO_IS_ALIVE_BACK");
        inft.addAction("com.pelsavio.vpn.watchdog.STOP_BROADCAST");

        registerReceiver(recv, inft);
    }

    @Override
    public void onDestroy() {
        // Clearing isWatchDogStarted means a later instance of the service queues START again.
        super.onDestroy();
        unregisterReceiver(recv);
        isWatchDogStarted = false;
    }

    /**
     * Each start handles the intent first, then makes sure the watch thread exists, rebuilds the
     * handler and, on the first start only, queues START after ten seconds. The super result for a
     * plain Service outside compatibility mode is START_STICKY, so the system may restart the
     * service with a null intent after its process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "watchdog intent:" + intent);

        boolean isGranted = PermissionUtils
                .isGrantedVpnRelatedPermissions(getApplicationContext());

        // A null intent with the VPN permissions missing is read as such a restart after the
        // processes were killed; state 8 is broadcast directly, bypassing sendBroadcastToProduct,
        // and isStoppedByPermssionDeny keeps it to one broadcast.
        if (intent == null && !isGranted && !isStoppedByPermssionDeny) {
            Log.d(TAG,
                    "[WatchDog] observe permision is denied and all processes are killed due to permission denied");
            isStoppedByPermssionDeny = true;
            Intent outgoing = new Intent();
            outgoing.setAction("com.pelsavio.vpn.vpn.state.change");
            outgoing.putExtra("KEY_VPN_STATE", 8);
            outgoing.putExtra("KEY_PRODUCT_PKG", getApplicationContext()
                    .getPackageName());
            sendBroadcast(outgoing);
            crashActionDone = true;

        }

        if (intent != null) {
            // Intents without WATCHDOG_COMMAND get the default -1 and, like unknown codes, skip
            // every branch and only refresh the handler below. Every known code first removes
            // queued watch messages.
            int command = intent.getIntExtra("WATCHDOG_COMMAND", -1);
            if (command != -1) {
                Log.d(TAG, "watchdog command:" + command);
                String senderPkg = intent.getStringExtra("KEY_PRODUCT_PKG");
                if (command == 1
                        || command == 8) {
                    Log.d(TAG,
                            "watchdog monitor proxy_enabled or permssion deny : command code: "
                                    + command);
                    Log.d(TAG, "doAction [PROXY | PERMISSION ]!!");
                    Log.d(TAG,
                            "[DUMP Start command CODE_WATCHDOG_PROXY_ENABLED] Pss:"
                                    + Debug.getPss());

                    removeHandlers();
                    doProxyAction();
                    Log.d(TAG,
                            "[DUMP End command CODE_WATCHDOG_PROXY_ENABLED] Pss:"
                                    + Debug.getPss());
                } else if (command == 2) {
                    Log.d(TAG, "watchdog monitor ui disconnected");
                    Log.d(TAG, "doAction [DISCONNECTED]!!");
                    Log.d(TAG,
                            "[DUMP Start command CODE_WATCHDOG_VPN_DISCONNECTED] Pss:"
                                    + Debug.getPss());
                    // Kept for a later ask-later scheduling; an ask-later broadcast also
                    // overwrites it with its own sender.
                    disconnectPkg = senderPkg;
                    removeHandlers();
                    doDisconnectedAction(intent);

                    Log.d(TAG,
                            "[DUMP End command CODE_WATCHDOG_VPN_DISCONNECTED] Pss:"
                                    + Debug.getPss());
                } else if (command == 3) {
                    Log.d(TAG, "watchdog monitor new version");
                    Log.d(TAG, "doAction [SWITCH]!!");
                    Log.d(TAG,
                            "[DUMPStart command CODE_WATCHDOG_VPN_SWITCH] Pss:"
                                    + Debug.getPss());

                    // Codes 3, 6 and 7 differ only in their log text: each clears queued messages
                    // and disarms the crash path.
                    removeHandlers();
                    Log.d(TAG, "do nothing !!!");
                    crashActionDone = true;
                    Log.d(TAG,
                            "[DUMP End command CODE_WATCHDOG_VPN_SWITCH] Pss:"
                                    + Debug.getPss());
                } else if (command == 6) {
                    Log.d(TAG, "watchdog new wakeup");
                    Log.d(TAG, "doAction [WAKE_UP]!!");
                    Log.d(TAG,
                            "[DUMP Start command CODE_WATCHDOG_NEW_WAKEUP] Pss:"
                                    + Debug.getPss());

                    removeHandlers();
                    Log.d(TAG, "do nothing !!!");
                    crashActionDone = true;
                    Log.d(TAG,
                            "[DUMP End command CODE_WATCHDOG_NEW_WAKEUP] Pss:"
                                    + Debug.getPss());
                } else if (command == 7) {
                    Log.d(TAG, "watchdog reset timer");
                    Log.d(TAG,
                            "[DUMP Start command CODE_WATCHDOG_RESET_TIMER] Pss:"
                                    + Debug.getPss());

                    removeHandlers();
                    crashActionDone = true;
                    Log.d(TAG,
                            "[DUMP End command CODE_WATCHDOG_RESET_TIMER] Pss:"
                                    + Debug.getPss());
                }
            }
        }

        // A new thread is started only when none exists or the previous one was interrupted by the
        // STOP message.
        if (handlerThread == null || handlerThread.isInterrupted()) {
            Log.d(TAG, "[DUMP Enter new handlerThread] Pss:" + Debug.getPss());
            handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            Log.d(TAG, "[DUMP Leave new handlerThread] Pss:" + Debug.getPss());
        }

        // A fresh Handler is bound to the same looper on every call, and its handleMessage holds
        // the whole polling loop.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                case START: {
                    Log.d(TAG, "watch dog start monitor...");
                    Log.d(TAG,
                            "[DUMP Start Handler Message START] Pss:"
                                    + Debug.getPss());
                    // START marks monitoring as begun and runs the first check at once.
                    isWatchDogStarted = true;
                    sendEmptyMessage(WATCH);
                    Log.d(TAG,
                            "[DUMP End Handler Message START] Pss:"
                                    + Debug.getPss());
                    break;
                }

                case WATCH: {
                    // Example with the client process running and a product enabled: the first
                    // round sends the ack and rechecks in 5 seconds; if recv_echo arrived, the
                    // next round clears the flags and rechecks in 30 seconds, otherwise it posts
                    // PROCESS_CHANGE.
                    Log.d(TAG, "[DUMP START Handler Message WATCH] Pss:"
                            + Debug.getPss());

                    // skip the checks while the screen is off
                    if (!PackageChecker
                            .isDeviceScreenOn(getApplicationContext())) {
                        // While the screen is off no check runs and the handshake flags are left
                        // as they are; the check is just retried every 30 seconds.
                        sendEmptyMessageDelayed(WATCH, WATCH_DOG_TIMEOUT);
                        return;
                    }

                    Log.d(TAG, "[dog] check the process alive");
                    if (isProcessAlive()) {
                        // The database query is made only when no ack is pending.
                        if (!isEchoSent && isAnyProductEnabled()) {
                            sendAck();
                            isEchoSent = true;
                            // reset timer for waiting echo
                            sendEmptyMessageDelayed(WATCH, 5 * 1000);
                        } else {
                            // Reached when an ack is pending or no product is enabled.
                            if (isAnyProductEnabled()) {
                                Log.d(TAG, "some product is enabled");
                                if (isEchoed) {
                                    isVPNAlive = true;
                                    isEchoSent = false;
                                    isEchoed = false;
                                    sendEmptyMessageDelayed(WATCH,
                                            WATCH_DOG_TIMEOUT);
                                } else {
                                    isEchoSent = false;
                                    isEchoed = false;
                                    isVPNAlive = false;

                                    Log.d(TAG, "echo not response");
                                    sendEmptyMessage(PROCESS_CHANGE);
                                }
                            } else {
                                sendEmptyMessageDelayed(WATCH,
                                        WATCH_DOG_TIMEOUT);
                                Log.d(TAG, "No product is enabled");
                            }
                        }
                    }

                    else { // watch ui crash
                        Log.e(TAG, "process is not alive");
                        // With the process gone, an enabled product goes straight to doAction;
                        // otherwise polling runs every 5 seconds instead of 30.
                        if (!isAnyProductEnabled()) {
                            // No product is enabled
                            Log.e(TAG,
                                    "product is not enabled, contine monitor...");

                            sendEmptyMessageDelayed(WATCH, 5 * 1000);
                        } else {
                            sendEmptyMessage(PROCESS_CHANGE);
                        }
                    }

                    Log.d(TAG, "[DUMP End Handler Message WATCH] Pss:"
                            + Debug.getPss());
                    break;
                }

                case PROCESS_CHANGE:
                    Log.d(TAG,
                            "[DUMP START Handler Message PROCESS_CHANGE] Pss:"
                                    + Debug.getPss());
                    // doAction re-queues WATCH itself after 30 seconds, so the loop continues
                    // after a crash round.
                    doAction();
                    Log.d(TAG,
                            "[DUMP END Handler Message PROCESS_CHANGE] Pss:"
                                    + Debug.getPss());
                    break;

                case STOP: {
                    // Ends the watch thread; the field is set to null so the next onStartCommand
                    // creates a new thread.
                    getLooper().quit();
                    handlerThread.interrupt();
                    handlerThread = null;
                    break;
                }
                default:
                    break;
                }
            }
        };

        // While isWatchDogStarted is true, later start commands queue no START, so after
        // removeHandlers polling resumes only when something else queues WATCH.
        if (!isWatchDogStarted) {
            handler.sendEmptyMessageDelayed(START, 10 * 1000);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
        // Called when the app's task is removed from recent tasks; the only effect here is setting
        // isRemoveTaskFromSwipping.
        isRemoveTaskFromSwipping = true;
    }
}
