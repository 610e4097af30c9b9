/*
 * Singleton Java front end to a native nginx proxy: the static block loads the native libraries,
 * while bind and the setters push port, host name, config and prefix paths into native code. start
 * queues startNative on the NginxExecutor built in the constructor, after storing config and
 * prefix. updateStatus, notifyUnsupportedSite and requestCAIssuer forward status codes,
 * unsupported-site reports and CA-issuer requests to the one registered NginxEventListener.
 */
package com.pelsavio.proxy.nginx;

import android.util.Log;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class Nginx {
    private static final String TAG = "Nginx";
    /**
     * Codes matched by updateStatus; any other value is logged as unknown.
     */
    static final int STATUS_START_SUCCESS = 1;
    static final int STATUS_START_FAILED = 2;
    static final int STATUS_REQUEST_CONF = 3;
    private static Nginx nginx = null;
    NginxExecutor executor = null;
    NginxEventListener listener;
    private InetSocketAddress address;

    static {
        System.loadLibrary("crypto");
        System.loadLibrary("strongswan");
        System.loadLibrary("tncif");
        System.loadLibrary("tnccs");
        System.loadLibrary("imcv");
        System.loadLibrary("hydra");
        System.loadLibrary("charon");
        System.loadLibrary("ipsec");
        System.loadLibrary("androidbridge");
        System.loadLibrary("nginx");
    }

    protected Nginx() {
        executor = new NginxExecutor(this);
    }

    private native int setPort(int port);

    private native void reloadNative();

    private native int setHostName(String hostname);

    final native void startNative();

    final native void stopNative();

    public static native int convertCACert(byte[] cachePath, String destPath);

    public static native int getRootCA(byte[] buf, int[] bufsize, byte[] buf_ui, int[] bufsize_ui);

    public static Nginx create() {
        // Lazy singleton: the first call creates the instance and later calls return it, so every
        // caller shares one executor and listener.
        if (nginx == null) {
            return nginx = new Nginx();
        }
        return nginx;
    }

    public static Nginx create(InetSocketAddress address, int sslHandshakeTimeout) {
        final Nginx nginx = create();
        nginx.bind(address, sslHandshakeTimeout);

        return nginx;
    }

    public void bind(InetSocketAddress address, int sslHandshakeTimeout) {
        // The address is kept for getAddress, while only its port and host name go to native code.
        this.address = address;
        setPort(address.getPort());
        setHostName(address.getHostName());
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public void setExecutor() {
        // Always throws; the executor stays the NginxExecutor built in the constructor.
        throw new UnsupportedOperationException("not support custom executor");
    }

    public Executor getExecutor() {
        return executor;
    }

    public native void setPrefixPath(String prefixPath);

    public void setPrefixPath(File prefix) {
        setPrefixPath(prefix.getAbsolutePath());
    }

    public File getPrefix() {
        return new File(getPrefixPath());
    }

    public native String getPrefixPath();

    public native void setConfigPath(String configPath);

    public void start() {
        start((String) null, (String) null);
    }

    public void start(File confPath, File prefix) {
        start(confPath != null ? confPath.getAbsolutePath() : null,
                prefix != null ? prefix.getAbsolutePath() : null);
    }

    public void start(String confPath, String prefix) {
        Log.d(TAG, "config : " + confPath + " prefix : " + prefix);
        // Acts only while the executor reports terminated, otherwise the call does nothing. Config
        // and prefix are pushed before the task is queued, and null keeps the previous native
        // value.
        if (executor.isTerminated()) {
            if (confPath != null)
                setConfigPath(confPath);
            if (prefix != null)
                setPrefixPath(prefix);

            // start active thread
            executor.execute(new Runnable() {
                public void run() {
                    startNative();
                }
            });
        }
    }

    public boolean isTerminated() {
        return executor.isShutdown() || executor.isTerminated();
    }

    public void stop(int timeout) {
        // Waits at most timeout seconds for the executor to terminate; an interrupt is printed and
        // swallowed.
        if (!executor.isTerminated()) {
            try {
                executor.awaitTermination(timeout, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void reload() {
        if (!executor.isTerminated()) {
            // listener.onSuccess is called without a null check, so a listener must be registered
            // before reload.
            reloadNative();
            listener.onSuccess();
        }
    }

    public void notifyUnsupportedSite(String reason, String name, String ip, int port) {
        Log.i(TAG, "notifyUnsupportedSite reason: " + reason + ", name: " + name + ", ip: " + ip + ", port: " + port);
        if (listener != null) {
            listener.onUnsupportedSite(reason, name, ip, port);
        }
    }

    public byte[] requestCAIssuer(String url) {
        Log.i(TAG, "requestCAIssuer uri: " + url);
        if (listener != null) {
            // Returns null when no listener is registered.
            return listener.onRequestCAIssuer(url);
        }
        return null;
    }

    public void registerListener(NginxEventListener listner) {
        this.listener = listner;
    }

    public void updateStatus(int status) {
        switch (status) {
            case Nginx.STATUS_REQUEST_CONF:
                Log.i(TAG, "STATUS_REQUEST_CONF");
                if (listener != null) {
                    listener.onRequestConfig();
                }
                break;
            case Nginx.STATUS_START_SUCCESS:
                Log.i(TAG, "STATUS_START_SUCCESS");
                if (listener != null) {
                    listener.onSuccess();
                }
                break;
            case Nginx.STATUS_START_FAILED:
                Log.i(TAG, "STATUS_START_FAILED");
                if (listener != null) {
                    listener.onFailed();
                }
                break;
            default:
                Log.e(TAG, "Unknown status code received");
                break;
        }
    }

}
