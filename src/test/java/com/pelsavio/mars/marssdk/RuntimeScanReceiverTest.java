/*
 * Drives the package receiver directly with three package-change intents and then a boot intent.
 * It then reads back the status file on external storage. The check is that one line per package
 * event was appended, in arrival order, and that the boot intent added nothing.
 */
package com.pelsavio.mars.marssdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 43 (MARS scan SDK harness): package events are appended to the status file for the test run. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RuntimeScanReceiverTest {

    @Test
    public void installRemoveAndReplaceEachAppendALine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File status = new File(Environment.getExternalStorageDirectory(), "marssdk_status");
        status.getParentFile().mkdirs();
        // The file is deleted first so the read-back sees only this run's lines, and the parent is
        // created so the receiver has a folder to write into.
        status.delete();
        RuntimeScanReceiver receiver = new RuntimeScanReceiver();
        Uri pkg = Uri.parse("package:com.sample");
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, pkg));
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, pkg));
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, pkg));
        // The boot intent is expected to leave no line, since the asserted list holds only the
        // three package events.
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        List<String> lines = Files.readAllLines(status.toPath());
        assertEquals(List.of("[Install]:package:com.sample", "[Uninstall]:package:com.sample",
                "[Replace]:package:com.sample"), lines);
    }
}
