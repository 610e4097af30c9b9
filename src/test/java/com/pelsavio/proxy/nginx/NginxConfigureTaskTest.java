/*
 * Checks that the nginx configuration writer reads a product's enabled state from the VPN database
 * into a static flag. generateNginxConfig then writes conf/nginx.conf under the given directory,
 * with url_inspect switched to match and listen lines for the ports getProxyPorts reports. It also
 * writes a non-empty conf/mime.types. The order each time is: write the flag to the database, call
 * checkEnableProduct, then regenerate.
 */
package com.pelsavio.proxy.nginx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelsavio.vpn.common.VpnSqliteAdapter;
import com.pelsavio.vpn.common.VpnSqliteHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 42 (VPN engine): the nginx proxy's configuration follows the products enabled in the VPN database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NginxConfigureTaskTest {

    @After
    public void resetFlags() {
        // The flags are static, so a value set in one test would otherwise carry into the next
        // test run in the same JVM.
        NginxConfigureTask.enableTMMS = false;
        NginxConfigureTask.enableDP = false;
    }

    @Test
    public void urlInspectionFollowsTheSuiteProductAndListenPortsMatchTheReportedOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The database folder is created before getInstance so the adapter has a place to open its
        // file.
        new File(VpnSqliteHelper.DATABASE_FOLDER_PATH).mkdirs();
        VpnSqliteAdapter db = VpnSqliteAdapter.getInstance(app);
        File dir = new File(app.getFilesDir(), "nginx");
        NginxConfigureTask task = new NginxConfigureTask(dir);
        File conf = new File(dir, "conf/nginx.conf");

        db.setEnableProduct2DB("com.pelsavio.tmms", false, "1.0");
        task.checkEnableProduct(app);
        assertFalse(NginxConfigureTask.enableTMMS);
        assertTrue(task.generateNginxConfig(false));
        String text = new String(Files.readAllBytes(conf.toPath()), "UTF-8");
        assertTrue(text.contains("url_inspect off;"));
        String[] ports = task.getProxyPorts().split(" ");
        assertTrue(text.contains("listen   127.0.0.1:" + ports[0].substring("http:".length()) + ";"));
        assertTrue(text.contains("listen   127.0.0.1:" + ports[1].substring("https:".length()) + " default ssl;"));
        assertTrue(new File(dir, "conf/mime.types").length() > 0);

        db.setEnableProduct2DB("com.pelsavio.tmms", true, "1.0");
        task.checkEnableProduct(app);
        assertTrue(NginxConfigureTask.enableTMMS);
        // Regenerating after the flag change must replace the earlier url_inspect setting rather
        // than write a second one beside it.
        assertTrue(task.generateNginxConfig(true));
        text = new String(Files.readAllBytes(conf.toPath()), "UTF-8");
        assertTrue(text.contains("url_inspect on;"));
        assertFalse(text.contains("url_inspect off;"));
    }
}
