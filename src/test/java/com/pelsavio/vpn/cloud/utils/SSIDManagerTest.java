/*
 * Exercises SSIDManager's trusted and untrusted Wi-Fi tables through its add, list and delete
 * calls, judging results by the integer codes they return. Trusted entries are keyed by BSSID. An
 * entry with authType 0 is accepted but not listed. Once the untrusted table holds 500 rows, a
 * further add there returns 4, even for a BSSID already stored, while the trusted table still
 * accepts it.
 */
package com.pelsavio.vpn.cloud.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.pelsavio.vpn.cloud.utils.SSIDManager.WiFiInfoObject;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 42 (cloud VPN): the trusted and untrusted Wi-Fi lists that decide when protection turns on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SSIDManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void trustedListAddsOncePerBssidListsOnlyAuthenticatedAndDeletes() {
        SSIDManager db = new SSIDManager(app);
        assertEquals(0, db.addTrustBSSID(new WiFiInfoObject("Home", "aa:bb", 3)));
        // Adding the same BSSID under a new SSID returns 2, and the listing below shows that the
        // first SSID, Home, is kept.
        assertEquals(2, db.addTrustBSSID(new WiFiInfoObject("Renamed", "aa:bb", 3)));
        assertEquals(0, db.addTrustBSSID(new WiFiInfoObject("Open", "cc:dd", 0)));

        // Only one of the three adds is listed: the repeated BSSID was refused and the authType 0
        // entry does not appear.
        ArrayList<?> listed = db.getAllTrustWifiObjList();
        assertEquals(1, listed.size());
        WiFiInfoObject home = (WiFiInfoObject) listed.get(0);
        assertEquals("Home", home.ssid);
        assertEquals("aa:bb", home.bssid);
        assertEquals(3, home.authType);
        // The untrusted list is kept apart.
        assertEquals(0, db.getAllUntrustWifiObjList().size());

        assertEquals(1, db.deleteTrustWifiObj("aa:bb"));
        // A second delete of the same BSSID returns 3 instead of 1, since no matching row is left.
        assertEquals(3, db.deleteTrustWifiObj("aa:bb"));
    }

    @Test
    public void fullListRefusesEvenKnownNetworks() {
        SSIDManager db = new SSIDManager(app);
        assertEquals(0, db.addUntrustBSSID(new WiFiInfoObject("Cafe", "00:00", 1)));
        // Rows go straight into the non_trust_ssid table to reach the size limit quickly; together
        // with the Cafe row this makes 500.
        SQLiteDatabase raw = db.getWritableDatabase();
        for (int i = 1; i < 500; i++) {
            ContentValues row = new ContentValues();
            row.put("bssid_name", "bssid-" + i);
            row.put("auth_type", 1);
            raw.insert("non_trust_ssid", null, row);
        }
        assertEquals(4, db.addUntrustBSSID(new WiFiInfoObject("New", "ff:ff", 1)));
        assertEquals(4, db.addUntrustBSSID(new WiFiInfoObject("Cafe", "00:00", 1)));
        // The trusted table is kept apart, so the same network is still accepted there while the
        // untrusted table is full.
        assertEquals(0, db.addTrustBSSID(new WiFiInfoObject("Cafe", "00:00", 1)));
    }
}
