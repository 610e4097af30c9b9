/*
 * Holds the data for one app row; vpnEnabled decides whether toString reports the app's stored VPN
 * flag or its plain category selection from CategorySelection.
 */
package app.teltebex.ui;

import android.graphics.drawable.Drawable;

import category.CategorySelection;

public final class AppItem {
    public Drawable icon;
    public boolean installed;
    public String packageName;
    public String appName;

    public boolean vpnEnabled;

    public final String toString() {
        return "pkgName: " + packageName + ", appName: " + appName + ", installed: " + installed + ", bVpn: " + vpnEnabled + ", bChecked: " + (vpnEnabled ? CategorySelection.isVpnEnabled(packageName) : CategorySelection.isSelected(packageName));
    }
}
