package com.pelsavio.vpn.common;

/** Which policy items TmVpnPolicyManager pushes to the VPN: app rules, domain rules or both. */
enum TmVpnPolicyManager$UpdateType {
   APP_POLICY,
   DOMAIN,
   ALL
}
