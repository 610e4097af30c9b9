/*
 * Supplies credentials to the JVM's authentication hook, only for a matching proxy and at most
 * three times until setAuth resets the count.
 */
package com.pelsavio.mars.marssdk.update;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers proxy authentication requests for one proxy host and port with fixed credentials.
 * authCount counts the answers given since the credentials were last set, so a proxy that keeps
 * rejecting them is not answered forever.
 */
public class ProxyAuthenticator extends Authenticator {
    private static final int MAX_AUTH = 3;

    private String host;
    private int port;
    private String user;
    private String password;
    public int authCount;

    public ProxyAuthenticator(String host, int port, String user, String password) {
        setAuth(host, port, user, password);
    }

    /**
     * Synchronized with getPasswordAuthentication so a reset never interleaves with an answer in
     * progress.
     */
    public synchronized void setAuth(String host, int port, String user, String password) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.authCount = 0;
    }

    @Override
    protected synchronized PasswordAuthentication getPasswordAuthentication() {
        // Server (non-proxy) requests get null, and so does the fourth request after three
        // answers.
        if (getRequestorType() != RequestorType.PROXY || authCount >= MAX_AUTH) {
            return null;
        }
        // A null host accepts any proxy host; otherwise names compare case-insensitively.
        if (host != null && !host.equalsIgnoreCase(getRequestingHost())) {
            return null;
        }
        if (port != getRequestingPort()) {
            return null;
        }
        authCount++;
        // A null password is sent as an empty one.
        return new PasswordAuthentication(user, password == null ? new char[0] : password.toCharArray());
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ProxyAuthenticator)) {
            return false;
        }
        ProxyAuthenticator o = (ProxyAuthenticator) other;
        return port == o.port && eq(host, o.host) && eq(user, o.user) && eq(password, o.password);
    }

    @Override
    public int hashCode() {
        // Uses only host and port, which equals also compares, so equal objects share a hash.
        return (host == null ? 0 : host.hashCode()) * 31 + port;
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
