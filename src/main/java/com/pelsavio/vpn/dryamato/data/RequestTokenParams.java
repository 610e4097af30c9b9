/*
 * Public-field holder for token request values, including timestamp, signature, timezone and a
 * device mode flag.
 */
package com.pelsavio.vpn.dryamato.data;

public class RequestTokenParams {
	public String accountId;
	public String timestamp;
	public String authKey;
	public String deviceId;
	public boolean isDeviceMode;
	public String macAddr;
	public String productType;
	public String signature;
	public String timezone;
}
