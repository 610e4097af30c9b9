// Stand-in for strongSwan's org.strongswan.android.logic.CharonVpnService (not published as an
// artifact). The strongSwan IKE daemon (charon) and its native library are not rebuilt: this
// service accepts the start commands and the per-app policy calls, keeps the policy list in memory,
// and reports that no tunnel could be brought up (state DISABLED with a generic error).
package org.strongswan.android.logic;

import android.content.Intent;
import android.net.VpnService;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CharonVpnService extends VpnService {
    private static final String TAG = "CharonVpnService";
    private static final List<Object> POLICIES = new ArrayList<>();
    private static volatile int whiteListEnabled;
    private static volatile int proxyEnabled;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w(TAG, "The strongSwan VPN daemon is not part of this build; no tunnel is started");
        VpnStateService.setState(VpnStateService.State.DISABLED, VpnStateService.ErrorState.GENERIC_ERROR);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public static void updatePolicy(List<?> policies) {
        synchronized (POLICIES) {
            POLICIES.clear();
            POLICIES.addAll(policies);
        }
    }

    public static void appendNUpdatePolicy(List<?> policies) {
        synchronized (POLICIES) {
            POLICIES.addAll(policies);
        }
    }

    public static List<Object> getPolicies() {
        synchronized (POLICIES) {
            return new ArrayList<>(POLICIES);
        }
    }

    /** Policy signatures are checked by the daemon, which is absent: no policy is accepted. */
    public static boolean validatePolicy(byte[] data, byte[] signature) {
        Log.w(TAG, "validatePolicy: the strongSwan daemon is not part of this build");
        return false;
    }

    public static void enableWhiteList(int enable) {
        whiteListEnabled = enable;
    }

    public static void notifyProxyEnable(int enable) {
        proxyEnabled = enable;
    }

    public static void notifyNetworkChange() {
        Log.d(TAG, "network change (no daemon to notify)");
    }

    public static boolean isWhiteListEnabled() {
        return whiteListEnabled != 0;
    }

    public static boolean isProxyEnabled() {
        return proxyEnabled != 0;
    }
}
