/*
 * Runnable that tries to put a service in the foreground with an ongoing notification, retrying
 * through NotificationForegroundHelper up to a third attempt.
 */
package app.util;

import android.app.Notification;
import android.app.Service;

public final class ForegroundStartTask implements Runnable {
    /**
     * Attempt number rather than an Android start ID; values above 3 make run do nothing.
     */
    public final int startId;
    public final Service service;
    public final Service fallbackService;
    public final boolean isForeground;

    public ForegroundStartTask(int startId, Service service, Service service2, boolean z) {
        this.startId = startId;
        this.service = service;
        this.fallbackService = service2;
        this.isForeground = z;
    }

    @Override
    public final void run() {
        int i = this.startId;
        if (i <= 3) {
            Service service = this.service;
            boolean z = AppUtils.canStartForeground(service);
            boolean z2 = this.isForeground;
            Service service2 = this.fallbackService;
            if (z) {
                // The notification is built from fallbackService while startForeground is called
                // on service, under ID 30000.
                Notification notificationBuildOngoingNotification = NotificationForegroundHelper.buildOngoingNotification(service2, z2);
                notificationBuildOngoingNotification.flags |= 8;
                service.startForeground(30000, notificationBuildOngoingNotification);
                return;
            }
            // Attempts 1 and 2 schedule the next attempt, and a failed attempt 3 stops: 1, then 2,
            // then 3, then nothing.
            if (i < 3) {
                NotificationForegroundHelper.retryStartForeground(i + 1, service, service2, z2);
            }
        }
    }
}
