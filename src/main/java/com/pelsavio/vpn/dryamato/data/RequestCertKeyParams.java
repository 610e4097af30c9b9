/*
 * Public-field holder for certificate key request values, such as account, device, product and
 * token.
 */
package com.pelsavio.vpn.dryamato.data;

public class RequestCertKeyParams {
	public String accountId;
	public String osVersion;
	public String deviceId;
	public String osType;
	public String macAddr;
	public String productType;
	public String authKey;
	public String token;
}
