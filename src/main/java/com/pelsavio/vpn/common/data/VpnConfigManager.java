/*
 * Holds a single public constant: a fixed certificate alias string.
 */
package com.pelsavio.vpn.common.data;

public class VpnConfigManager {
  public static final String USER_CERTIFICATE_ALIAS = "dev-cert";
}
