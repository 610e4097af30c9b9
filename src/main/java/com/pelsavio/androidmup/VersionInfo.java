/*
 * Holds a fixed version and build number, joined by a dot as "1.0.0.1250".
 */
package com.pelsavio.androidmup;

public class VersionInfo {

    //String format(V.X.X)
    public static final String VERSION_NO = "1.0.0";
    public static final String BUILD_NO = "1250";
    public static String getFullVerString() {
        return VERSION_NO + "." + BUILD_NO;
    }
}
