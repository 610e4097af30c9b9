// Stand-in for strongSwan's org.strongswan.android.data.VpnProfile (not published as an artifact):
// the settings of one VPN connection.
package org.strongswan.android.data;

public class VpnProfile implements Cloneable {
    private long id = -1;
    private String name;
    private String gateway;
    private String username;
    private String password;
    private String certificateAlias;
    private String userCertificateAlias;
    private VpnType vpnType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCertificateAlias() {
        return certificateAlias;
    }

    public void setCertificateAlias(String alias) {
        this.certificateAlias = alias;
    }

    public String getUserCertificateAlias() {
        return userCertificateAlias;
    }

    public void setUserCertificateAlias(String alias) {
        this.userCertificateAlias = alias;
    }

    public VpnType getVpnType() {
        return vpnType;
    }

    public void setVpnType(VpnType type) {
        this.vpnType = type;
    }

    @Override
    public String toString() {
        return name;
    }
}
