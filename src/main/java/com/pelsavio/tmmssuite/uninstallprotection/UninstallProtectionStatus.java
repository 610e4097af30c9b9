package com.pelsavio.tmmssuite.uninstallprotection;

import android.content.Context;

import com.pelsavio.tmmssuite.permission.DeviceAdminHelper;
import com.tencent.mmkv.MMKV;

/**
 * Where turning on uninstall protection has got to: 0 idle, 1 back from sign-in, 2 waiting for the
 * overlay and usage permissions, 3 device-admin request running, 4 activated, 5 turned off from
 * parental controls. The step is kept across restarts.
 */
public final class UninstallProtectionStatus {
    private static final MMKV store = MMKV.mmkvWithID("uninstall_protection");
    private static final String KEY_STATUS = "uninstall_protection_status";

    private UninstallProtectionStatus() {
    }

    public static int getStatus() {
        return store.decodeInt(KEY_STATUS, 0);
    }

    public static void setStatus(int status) {
        store.encode(KEY_STATUS, status);
    }

    /**
     * The status that the switch shows: an active device administrator means protection is on (2),
     * otherwise the stored step. The administrator state is read live whatever sync says.
     */
    public static int getStatus(Context context, boolean sync) {
        if (DeviceAdminHelper.isAdminActive(context)) {
            return 2;
        }
        return getStatus();
    }
}
