/*
 * Distinct integer result codes from 0 to 5, for certificate download and feature API outcomes.
 */
package com.pelsavio.vpn.demo.interfaces.impl;

public class ApiResponseConstants {
	public static final int CERT_DOWNLOAD_OK = 0;
	public static final int CERT_DOWNLOAD_TOKEN_FAIL = 1;
	public static final int CERT_DOWNLOAD_KEY_FAIL = 2;
	public static final int CERT_DOWNLOAD_FAIL = 3;
	public static final int API_FEATURE_OK = 4;
	public static final int API_FEATURE_FAIL = 5;
}
