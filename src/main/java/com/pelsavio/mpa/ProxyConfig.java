package com.pelsavio.mpa;

/** The feedback engine's proxy settings, as MpaPrefs.getProxyConfig reads them from the preferences. */
public final class ProxyConfig {
    /** 1, 2 or 3 for a stored proxy_type of 0, 1 or 2. */
    public int type;
    public int port;
    public String address;
    public String username;
    public String password;
}
