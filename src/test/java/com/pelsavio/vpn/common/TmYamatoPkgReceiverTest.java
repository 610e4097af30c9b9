/*
 * Seeds the VPN product table with two enabled products and one disabled one, then sends
 * package-replaced intents to TmYamatoPkgReceiver. Replacing the disabled product sends no
 * broadcast. Replacing the top-version enabled product switches its row off and sends one nginx
 * reload broadcast naming that package. The top-version query then falls back to the other enabled
 * row.
 */
package com.pelsavio.vpn.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 42 (VPN engine): the product table that decides which app owns the VPN, and the package
 * receiver that switches a replaced product off and asks nginx to reload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TmYamatoPkgReceiverTest {

    @Test
    public void replacedEnabledProductIsDisabledAndNginxReloaded() {
        Application app = RuntimeEnvironment.getApplication();
        // The database folder must exist before getInstance opens the adapter.
        new File(VpnSqliteHelper.DATABASE_FOLDER_PATH).mkdirs();
        VpnSqliteAdapter db = VpnSqliteAdapter.getInstance(app);
        db.setEnableProduct2DB("com.old", true, "1.9");
        db.setEnableProduct2DB("com.target", true, "1.10");
        db.setEnableProduct2DB("com.off", false, "9.0");

        // Versions compare number by number: 1.10 is above 1.9; disabled rows never win.
        assertEquals("com.target", db.getTopVersionProduct().getPkg());
        // This query returns two of the three seeded rows.
        assertEquals(2, db.getProductListByVPNMode(false).size());

        Intent unrelated = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.off"));
        new TmYamatoPkgReceiver().onReceive(app, unrelated);
        // Replacing a package whose row is disabled sends no reload.
        assertTrue(reloads(app).isEmpty());

        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.target"));
        new TmYamatoPkgReceiver().onReceive(app, replaced);

        assertFalse(db.getProductEnableFromDB("com.target"));
        assertTrue(db.getProductEnableFromDB("com.old"));
        // With com.target switched off, the top-version query falls back to com.old at 1.9.
        assertEquals("com.old", db.getTopVersionProduct().getPkg());
        List<Intent> sent = reloads(app);
        assertEquals(1, sent.size());
        assertEquals("com.target", sent.get(0).getStringExtra("KEY_PRODUCT_PKG"));
    }

    private static List<Intent> reloads(Application app) {
        // The shadow records every broadcast sent from the app. It is copied before removeIf so
        // the recorded list is left untouched, and only reload actions remain in the copy.
        List<Intent> all = new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents());
        all.removeIf(i -> !"com.pelsavio.vpn.nginx.RELOAD".equals(i.getAction()));
        return all;
    }
}
