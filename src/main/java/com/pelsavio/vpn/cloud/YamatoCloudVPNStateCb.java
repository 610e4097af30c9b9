/*
 * Callback contract for VPN events: one pair reports a strongSwan VpnStateService becoming ready
 * and changing state, the other the remote service becoming ready or failing.
 */
package com.pelsavio.vpn.cloud;

import com.pelsavio.vpn.cloud.service.YamatoCloudVPNRemoteService;

import org.strongswan.android.logic.VpnStateService;

public interface YamatoCloudVPNStateCb {

    void vpnServiceStateReady(VpnStateService mStrongSwanService);
    void vpnServiceStateChange(int state);

    void tmVpnServiceReady(YamatoCloudVPNRemoteService mTMService);
    void tmVpnServiceError(int errorType);
}
