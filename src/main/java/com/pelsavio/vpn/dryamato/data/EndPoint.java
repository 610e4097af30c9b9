/*
 * One server endpoint: environment, gateway and display name; VpnServer reads its name.
 */
package com.pelsavio.vpn.dryamato.data;

public class EndPoint {
	public String env; 
	public String gateway;
	public String name;
}
