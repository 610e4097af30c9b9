/*
 * Decides whether a requested URL is allowed by taking a package name and version from it and
 * asking a bound remote service, and returns ACTION_PERMIT on every failure path. enablePlug must
 * run first to store the context. inspectUrl then reads the query parameters, falling back to path
 * segments, and may post a testing notification. It binds to the service on first use and asks it
 * for a verdict. All state is static and shared across callers: the context, the remote service
 * reference and one ServiceConnection.
 */
package com.pelsavio.tmmssuite.gpblocker;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class PlugTmmsJni {
    private static final String TAG = "PLUG_TMMS";
    public static final int ACTION_PERMIT = 1;
    public static final int ACTION_BLOCK = 2;

    private static Context sContext;
    public static Handler handler = new Handler(Looper.getMainLooper());

    static GpBlockerRemoteService sRemoteService;

    private static final String ACTION_START_GP_BLCOKER_SERVICE = "com.pelsavio.tmmssuite.consumer.action.START_GP_BLCOKER_SERVICE";

    private static final ServiceConnection sConnection = new GpBlockerServiceConnection();

    /**
     * Returns true at once if a service reference already exists; otherwise binds and blocks until
     * the monitor is notified or the timeout passes. The method is static synchronized, so the
     * inner block re-enters the same PlugTmmsJni.class lock. wait releases that lock while
     * waiting, which lets another thread notify. An interruption is swallowed, and the result is
     * decided only by whether sRemoteService became non-null.
     */
    private static synchronized boolean connectRemoteServiceSync(long timeout) {
        if (sRemoteService == null) {
            boolean ret = false;
            try {
                Intent i = new Intent(ACTION_START_GP_BLCOKER_SERVICE);
                Intent explicitIntent = createExplicitFromImplicitIntent(sContext, i);
                // no single matching service installed
                if (explicitIntent == null) {
                    return false;
                }
                // BIND_AUTO_CREATE starts the service if it is not running; a false return means
                // the bind could not be started, so there is nothing to wait for.
                ret = sContext.bindService(explicitIntent, sConnection, Context.BIND_AUTO_CREATE);
            } catch (SecurityException e) {
                Log.e(TAG, "[ERROR] application must request TMMS PLUG permission");
                return false;
            }
            if (!ret) {
                return false;
            } else {
                synchronized (PlugTmmsJni.class) {
                    try {
                        // The timeout is in milliseconds, and inspectUrl passes 120000; a timeout
                        // of 0 would make wait block until notified, with no limit.
                        PlugTmmsJni.class.wait(timeout);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return sRemoteService != null;
                }
            }
        }
        return true;
    }

    /**
     * Returns null unless exactly one installed service matches, so zero matches and two matches
     * both give null. The copy keeps the action and extras of the implicit intent and adds only
     * the component.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        // Retrieve all services that can match the given intent
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        // Make sure only one match was found
        Intent explicitIntent = null;
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return explicitIntent;
        }
        // Get component info and create ComponentName
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        // Create a new intent. Use the old one for extras and such reuse
        explicitIntent = new Intent(implicitIntent);
        // Set the component to be explicit
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    /**
     * Unbinds only when a context exists and the service is connected, and clears sContext only in
     * that branch. If the service never connected, the context stays set and inspectUrl keeps
     * working; sRemoteService itself is not reset here.
     */
    public static void disablePlug() {
        if (sContext != null && sRemoteService != null) {
            sContext.unbindService(sConnection);
            sContext = null;
        }
        Log.i(TAG, "PLUG TMMS disabled.");
    }

    /**
     * Must be called before inspectUrl, which otherwise permits every request.
     */
    public static void enablePlug(Context context) {
        sContext = context;
        Log.i(TAG, "PLUG TMMS enabled.");
    }

    /**
     * Returns ACTION_PERMIT (1) on every early exit or error; otherwise it returns the remote
     * service's verdict, such as ACTION_BLOCK (2).
     */
    public static int inspectUrl(String hostName, String url, String sourceIp) {
        Log.e("PlugTmmsJni", "host" + ":" + hostName + " path" + ":" + url + " ip" + ":" + sourceIp);
        String pkgname = null, versionStr = null;

        if (sContext == null) {
            Log.e("PlugTmmsJni", "[ERROR] TMMS PLUG not enabled");
            return ACTION_PERMIT;
        }
        // first try the packageName / versionCode query parameters
        try {
            Uri uri = Uri.parse(url);
            // getQueryParameter throws on opaque URIs, so only hierarchical ones are queried.
            if (uri != null && uri.isHierarchical()) {
                pkgname = uri.getQueryParameter("packageName");
                versionStr = uri.getQueryParameter("versionCode");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("PlugTmmsJni", "inspectUrl method1, pkgname : " + pkgname + ", version : " + versionStr);

        // if not exist, take them from the path segments
        if (TextUtils.isEmpty(pkgname) || TextUtils.isEmpty(versionStr)) {

            // Fallback for paths; for example "/a/b/c/com.example.app/12?x=1" splits into six
            // pieces, giving package "com.example.app" at index 4 and version "12?x=1" at index 5.
            // split drops trailing empty strings, so a trailing slash can shorten the array below
            // six.
            String[] split = url.split("/");

            if (split.length < 6) {
                Log.e("PlugTmmsJni", "[ERROR]  length" + " < " + 6);
                return ACTION_PERMIT;
            }

            pkgname = split[4];
            versionStr = split[5];

            // Cuts the query from the version, so "12?x=1" becomes "12"; a "?" at index 0 is left
            // in place and later fails number parsing, which leads to a permit.
            if (versionStr.indexOf("?") > 0) {
                versionStr = versionStr.substring(0, versionStr.indexOf("?"));
            }

            Log.d("PlugTmmsJni", "inspectUrl method2, pkgname : " + pkgname + ", version : " + versionStr);
        }

        // Runs before the emptiness check, so the notification can show null or empty values.
        sendTestingAPPNotification(pkgname, versionStr, sourceIp);


        if (TextUtils.isEmpty(pkgname) || TextUtils.isEmpty(versionStr)) {
            Log.e("PlugTmmsJni", "[ERROR] abnormal request, just ignore");
            return ACTION_PERMIT;
        }

        // Blocks the calling thread for up to two minutes the first time the service is needed.
        if (!connectRemoteServiceSync(120 * 1000)) {
            Log.e("PlugTmmsJni", "cannot connect remote service");
            return ACTION_PERMIT;
        }


        try {
            Log.e("PlugTmmsJni", "checkPkgName" + ":" + pkgname + " versionStr" + ":" + versionStr);
            // Integer.valueOf throws for a non-numeric version such as "12a". That exception, and
            // any exception from checkPackage, is swallowed and ends in a permit.
            return sRemoteService.checkPackage(pkgname, Integer.valueOf(versionStr));
        } catch (Exception e) {
        }

        return ACTION_PERMIT;
    }

    @SuppressLint("NewApi")
    private static void sendTestingAPPNotification(String pkgname, String versionStr, String sourceIp) {
        String packageName = sContext.getPackageName();

        // Posts only when the host app's package name is one of three hard-coded names; otherwise
        // this does nothing. sContext is non-null here because inspectUrl checked it first.
        if (packageName.equals("com.pelsavio.vpn.tmms") || packageName.equals("com.pelsavio.vpn.directpass") || packageName.equals("com.pelsavio.vpn.module")) {
            // testing only
            Log.i("Start", "sending notification");

            NotificationManager notificationManager = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification.Builder(sContext)
                    .setContentTitle("pkg" + ":" + pkgname)
                    .setContentText("ip" + ":" + sourceIp + ',' + "ver" + ":" + versionStr)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .build();
            // The fixed id 0 makes each notification replace the previous one instead of stacking.
            notificationManager.notify(0, notification);
        }
    }
}
