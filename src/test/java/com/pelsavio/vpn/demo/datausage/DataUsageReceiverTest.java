/*
 * Simulates a mobile connection through Robolectric shadows and delivers traffic broadcasts to
 * DataUsageReceiver. It then reads per-package mobile totals from the TrafficHelper singleton. On
 * an LTE connection, which getNetWorkType reports as NETWORKTYPE_3G, reports for one package add
 * up. After the same shadows switch to GPRS, a further report leaves both the stored total and the
 * aggregate entry unchanged.
 */
package com.pelsavio.vpn.demo.datausage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Job 43 (VPN SDK demo): per-app traffic reports from the engine are added up per network type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataUsageReceiverTest {

    /**
     * Each report carries a package name, a byte count and a fixed uid; only the package and byte
     * count change between calls.
     */
    private static Intent traffic(String pkg, int bytes) {
        return new Intent("action_data_traffic")
                .putExtra("traffic_package", pkg)
                .putExtra("traffic_used", bytes)
                .putExtra("traffic_pkg_uid", 10042);
    }

    private static void useMobile(Application app, int networkType) {
        // The phone-state permission is granted so code reading telephony state can query the
        // network type.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, networkType, true, NetworkInfo.State.CONNECTED);
        // The type name is not among newInstance's arguments, so it is set to MOBILE by
        // reflection.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf(cm).setActiveNetworkInfo(mobile);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The network subtype and the telephony network type are given the same value, so either
        // lookup gives the same answer.
        shadowOf(tm).setNetworkType(networkType);
    }

    @Test
    public void fastMobileTrafficIsAddedUpPerPackageSlowMobileIsNot() {
        Application app = RuntimeEnvironment.getApplication();
        DataUsageReceiver receiver = new DataUsageReceiver(null);
        TrafficHelper helper = TrafficHelper.getInstance(app);
        // The helper is a singleton whose total may already be non-zero, so every assertion is
        // made relative to this starting value.
        long before = helper.getMobileUsedByPackage("com.demo.app");

        useMobile(app, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(DataUsageService.NETWORKTYPE_3G, DataUsageService.getNetWorkType(app));
        receiver.onReceive(app, traffic("com.demo.app", 300));
        receiver.onReceive(app, traffic("com.demo.app", 700));
        // The two reports of 300 and 700 bytes add up to 1000.
        assertEquals(before + 1000, helper.getMobileUsedByPackage("com.demo.app"));

        useMobile(app, TelephonyManager.NETWORK_TYPE_GPRS);
        receiver.onReceive(app, traffic("com.demo.app", 5000));
        assertEquals(before + 1000, helper.getMobileUsedByPackage("com.demo.app"));
        // The in-memory aggregate for the package matches the stored total, so the 5000-byte GPRS
        // report reached neither.
        assertEquals(before + 1000, ((TrafficData) helper.getAggreateMapper().get("com.demo.app")).currentTotal);
    }
}
