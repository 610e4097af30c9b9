/*
 * Holds the page-speed admin server address shared by the built-in VPN profiles.
 */
package com.pelsavio.vpn.dryamato.data;

public class ServerConfigConstants {
	public final static String PAGE_SPEED_ADMIN = "http://dev-ps.cloud-gateway.example:8000/pagespeed_admin/";
	
}
