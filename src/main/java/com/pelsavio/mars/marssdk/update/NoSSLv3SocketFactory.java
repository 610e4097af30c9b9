/*
 * Decorates another SSL socket factory: every socket it hands out is the delegate's socket with
 * SSLv3 removed from its enabled protocols, while cipher suite queries pass through unchanged.
 */
package com.pelsavio.mars.marssdk.update;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps the platform's default SSL socket factory and takes SSLv3 out of the enabled protocols of
 * every socket it creates.
 */
public class NoSSLv3SocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;

    public NoSSLv3SocketFactory() {
        this(HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    /**
     * Unwrapping keeps the delegate one level deep, so wrapping twice does not chain factories or
     * strip twice.
     */
    public NoSSLv3SocketFactory(SSLSocketFactory delegate) {
        // The default may already be this class when HttpGet installed it earlier.
        this.delegate = delegate instanceof NoSSLv3SocketFactory ? ((NoSSLv3SocketFactory) delegate).delegate : delegate;
    }

    /**
     * Sockets that are not SSLSocket pass through as they are.
     */
    private static Socket strip(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            List<String> kept = new ArrayList<>();
            for (String protocol : ssl.getEnabledProtocols()) {
                // Matched case-insensitively; every other protocol keeps its original order.
                if (!"SSLv3".equalsIgnoreCase(protocol)) {
                    kept.add(protocol);
                }
            }
            // For example TLSv1.2, TLSv1.1, SSLv3 leaves TLSv1.2, TLSv1.1.
            ssl.setEnabledProtocols(kept.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return strip(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // Each remaining overload delegates the same way and strips the result, so no creation
        // path skips the filter.
        return strip(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return strip(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return strip(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return strip(delegate.createSocket(address, port, localAddress, localPort));
    }
}
