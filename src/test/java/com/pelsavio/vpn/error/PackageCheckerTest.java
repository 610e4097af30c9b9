/*
 * Sets the build manufacturer and model through ShadowBuild and checks that isVPNComponentsExist
 * returns true. It then writes a device block list naming that device and checks that the same
 * call now returns false.
 */
package com.pelsavio.vpn.error;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelsavio.vpn.common.data.PolicyItem;
import com.pelsavio.vpn.global.YamatoGlobal;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** Job 42 (VPN engine): a device on the server's block list may not start the local VPN. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackageCheckerTest {

    @Test
    public void deviceOnTheBlockListIsNotSupported() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Phone 7");
        assertTrue(PackageChecker.isVPNComponentsExist(app));

        ArrayList<PolicyItem> blocked = new ArrayList<>();
        // The entry reads ACME-phone 7, while the manufacturer is Acme and the model is Phone 7.
        // The match still holds even though the letter case differs and a hyphen joins the two
        // parts.
        blocked.add(new PolicyItem("Device", "blocked", 2, "ACME-phone 7"));
        YamatoGlobal.writeDeviceBlockList2File(app, blocked);
        assertFalse(PackageChecker.isVPNComponentsExist(app));
    }
}
