package com.pelsavio.vpn.mup;

/**
 * The partner agent (MUP) account the proxy forwards in its request headers. authKey keeps the
 * header name as its value until a real key arrives from the agent.
 */
public final class MUPAccount {
    public static String authKey = "X-YAMATO-AUTHKEY";
    public static String accountID = "";
    public static String pID = "";
    public static String locale = "";
    public static String deviceGUID = "";

    private MUPAccount() {
    }
}
