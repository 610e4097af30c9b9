/*
 * Plain holder for a package name, a timestamp and a popup flag.
 */
package com.pelsavio.vpn.common.data;

public class AskReboot {
    public String pkgName;
    public long timestamp;
    public boolean isPopup;
}
