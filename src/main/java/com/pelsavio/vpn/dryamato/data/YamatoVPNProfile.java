/*
 * strongSwan VPN profile extended with public fields for certificate and page-speed server
 * addresses, device and account identity, token, product type and mode flags.
 */
package com.pelsavio.vpn.dryamato.data;

import org.strongswan.android.data.VpnProfile;

public class YamatoVPNProfile extends VpnProfile {
	public String signature;
	public String certServerURL;
	public String deviceId;
	public String token;
	public String vpnName;
	public String pagespeedServerURL;
	public String account;
	public int productType;
	public boolean isMuMode;
	public boolean isSupportedLocal;
	public String secret;
	public String certDownloadMessage;
	
}
