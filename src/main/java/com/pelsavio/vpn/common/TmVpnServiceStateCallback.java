package com.pelsavio.vpn.common;

import org.strongswan.android.logic.VpnStateService;

/** Reports readiness, state changes and errors of the strongSwan and product VPN services. */
public interface TmVpnServiceStateCallback {
    void vpnServiceStateReady(VpnStateService vpnStateService);

    void vpnServiceStateChange(int state);

    void tmVpnServiceReady(IRemoteTmVPNService tmVpnService);

    void tmVpnServiceError(int errCode);
}
