package com.pelsavio.vpn.common.data;

/** A product's VPN settings as its provider reports them: the DirectPass URL and whether it is on. */
public class VPNProductInfo {
    public String URL;
    public boolean isEnabled;
}
