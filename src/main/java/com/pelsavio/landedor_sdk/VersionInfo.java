package com.pelsavio.landedor_sdk;

/** Version of the support-chat SDK, sent when the host app sets none. */
public class VersionInfo {
    public static final String VERSION_NO = "1.0.0";
    public static final String BUILD_NO = "1000";

    /** Joins version and build, e.g. "1.0.0.1000". */
    public static String getFullVerString() {
        return VERSION_NO + "." + BUILD_NO;
    }
}
