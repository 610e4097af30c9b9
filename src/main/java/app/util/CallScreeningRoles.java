/*
 * Wraps RoleManager calls for the android.app.role.CALL_SCREENING role: building the request
 * intent, and checking whether the role is held or available. It also holds one unrelated helper
 * that turns on TLS session tickets for an SSLSocket through android.net.ssl.SSLSockets.
 */
package app.util;

import android.app.role.RoleManager;
import android.content.Intent;
import android.net.ssl.SSLSockets;

import javax.net.ssl.SSLSocket;

public abstract class CallScreeningRoles {
    public static Intent createCallScreeningIntent(RoleManager roleManager) {
        return roleManager.createRequestRoleIntent("android.app.role.CALL_SCREENING");
    }

    public static void enableSessionTickets(SSLSocket ssl) {
        SSLSockets.setUseSessionTickets(ssl, true);
    }

    public static boolean isCallScreeningHeld(RoleManager roleManager) {
        return roleManager.isRoleHeld("android.app.role.CALL_SCREENING");
    }

    public static boolean isCallScreeningAvailable(RoleManager roleManager) {
        return roleManager.isRoleAvailable("android.app.role.CALL_SCREENING");
    }
}
