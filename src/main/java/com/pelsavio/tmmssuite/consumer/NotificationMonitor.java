/*
 * Listens for posted status-bar notifications and passes selected ones to
 * WebSecurityUtils.scanNotification after the e_2.j check and the package filter in
 * onNotificationPosted. Removals are only logged. onCreate publishes the running listener in a
 * static field so other code can reach it.
 */
package com.pelsavio.tmmssuite.consumer;

import app.util.AppUtils;
import app.log.Logger2;

import strings.StringUtils2;

import android.annotation.TargetApi;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.google.common.util.concurrent.e_2;

import app.util3.WebSecurityUtils;

@TargetApi(18)
public class NotificationMonitor extends NotificationListenerService
{

    /**
     * Holds the most recently created listener; nothing in this class clears it.
     */
    public static NotificationMonitor instance;

    public NotificationMonitor()
    {
    }

    @Override
    public final void onCreate()
    {
        super.onCreate();
        instance = this;
    }

    @Override
    public final void onNotificationPosted(StatusBarNotification statusbarnotification)
    {
        try
        {
            Logger2.info("NotificationMonitor", "Notification posted");
            // No package is inspected unless e_2.j(this) returns true.
            if (e_2.j(this))
            {
                String s = statusbarnotification.getPackageName();
                // Skips empty package names and "com.pelsavio" packages. Chrome and Google
                // Calendar are scanned even if they are system apps. Other system apps and
                // "jp.co.sony.wena3" are not scanned.
                if (s != null && s.length() != 0 && !StringUtils2.startsWith(s, "com.pelsavio", false) && (s.equals("com.android.chrome") || s.equals("com.google.android.calendar") || !AppUtils.isSystemApp(this, s) && !s.equals("jp.co.sony.wena3")))
                {
                    WebSecurityUtils.scanNotification(statusbarnotification);
                    return;
                }
            }
        }
        catch (Throwable throwable)
        {
            // Catching Throwable keeps any failure in the check or the scan from escaping the
            // listener callback; the error is only printed.
            throwable.printStackTrace();
        }
    }

    @Override
    public final void onNotificationRemoved(StatusBarNotification statusbarnotification)
    {
        Logger2.info("NotificationMonitor", "Notification removed");
    }

}
