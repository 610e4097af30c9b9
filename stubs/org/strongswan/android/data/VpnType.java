// Stand-in for strongSwan's org.strongswan.android.data.VpnType (strongSwan for Android is not
// published as an artifact): the kinds of IKEv2 profile.
package org.strongswan.android.data;

public enum VpnType {
    IKEV2_EAP("ikev2-eap"),
    IKEV2_CERT("ikev2-cert"),
    IKEV2_CERT_EAP("ikev2-cert-eap"),
    IKEV2_EAP_TLS("ikev2-eap-tls"),
    IKEV2_BYOD_EAP("ikev2-byod-eap");

    private final String identifier;

    VpnType(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public static VpnType fromIdentifier(String identifier) {
        for (VpnType t : values()) {
            if (t.identifier.equals(identifier)) {
                return t;
            }
        }
        return IKEV2_EAP;
    }
}
