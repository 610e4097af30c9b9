/*
 * Sorts four transferable-device records with DisplayComparator and checks the resulting display
 * order. It also checks that sorting rewrites a serial held as the text null into an empty string.
 */
package com.pelsavio.tmmssuite.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 9 (license transfer): the order in which transferable licenses are listed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransferableDeviceInfoTest {

    /**
     * Every record gets the same product name, so only transfer type, serial and seat availability
     * differ between records.
     */
    private static TransferableDeviceInfo info(String name, String type, String serial, boolean seat) {
        TransferableDeviceInfo info = new TransferableDeviceInfo();
        info.DisplayName = name;
        info.TransferType = type;
        info.Serial = serial;
        info.ProductName = "Suite";
        info.IsAvailbleSeat = seat;
        return info;
    }

    @Test
    public void mobileLicensesFirstThenSerialThenFreeSeat() {
        TransferableDeviceInfo ti = info("ti", "3", "A", true);
        TransferableDeviceInfo taken = info("taken", "1", "B", false);
        TransferableDeviceInfo free = info("free", "0", "B", true);
        // The serial here is the four-letter string null, not a Java null; the last assertion
        // shows it has become empty after sorting.
        TransferableDeviceInfo noSerial = info("noSerial", "0", "null", false);
        List<TransferableDeviceInfo> list = new ArrayList<>(Arrays.asList(ti, taken, free, noSerial));

        list.sort(new TransferableDeviceInfo.DisplayComparator());

        List<String> names = new ArrayList<>();
        for (TransferableDeviceInfo i : list) names.add(i.DisplayName);
        // Traced from the inputs: the record without a serial comes first, then serial B with a
        // free seat, then serial B without one, and the type 3 record with serial A comes last.
        assertEquals(Arrays.asList("noSerial", "free", "taken", "ti"), names);
        assertEquals("", noSerial.Serial);
    }
}
