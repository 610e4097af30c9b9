/*
 * Holds the fixed version and build numbers; getFullVerString joins them with a dot, giving
 * 1.6.1110.
 */
package com.pelsavio.vpn.common;

public class VersionInfo {
	public static final String VERSION_NO="1.6";
	public static final String BUILD_NO="1110";
	
	public static String getFullVerString() {
		return VERSION_NO+"."+BUILD_NO;
	}
	
	public static String getVersionNo() {
		return VERSION_NO;
	}
	
}
