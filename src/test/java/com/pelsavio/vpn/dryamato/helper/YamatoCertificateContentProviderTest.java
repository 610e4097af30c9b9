/*
 * Saves four certificate files through YamatoCertManager, one per CERT_TYPE, then opens each
 * through the provider's openFile and checks that the content comes back unchanged. The provider
 * is registered under its AUTHORITY with the app package name appended. The last path segment,
 * spelled like a CERT_TYPE constant, picks which saved file is served, and an unknown segment
 * throws FileNotFoundException.
 */
package com.pelsavio.vpn.dryamato.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.pelsavio.vpn.cloud.utils.YamatoCertManager;
import com.pelsavio.vpn.cloud.utils.YamatoCertManager.CERT_TYPE;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 42 (VPN engine): certificates saved by the engine are shared with sibling apps through this provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YamatoCertificateContentProviderTest {

    private static String read(ParcelFileDescriptor pfd) throws Exception {
        // The stream wraps the descriptor from openFile, and closing it also closes that
        // descriptor. The bytes are decoded as UTF-8 to match how the test encoded them.
        try (FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void servesTheSavedShareFileNamedByTheLastSegment() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The authority is the AUTHORITY constant, a dot, and the package name;
        // setupContentProvider and the URIs below must use this same string.
        String authority = YamatoCertificateContentProvider.AUTHORITY + "." + app.getPackageName();
        YamatoCertificateContentProvider provider =
                Robolectric.setupContentProvider(YamatoCertificateContentProvider.class, authority);
        // The CA certificate is saved from a String and the other three from UTF-8 bytes, so both
        // forms of saveYamatoFile are covered.
        YamatoCertManager.saveYamatoFile(app, "CA PEM", CERT_TYPE.CA_CERT);
        YamatoCertManager.saveYamatoFile(app, "CLIENT PEM".getBytes(StandardCharsets.UTF_8), CERT_TYPE.CLIENT_CERT);
        YamatoCertManager.saveYamatoFile(app, "KEY".getBytes(StandardCharsets.UTF_8), CERT_TYPE.CLIENT_KEY);
        YamatoCertManager.saveYamatoFile(app, "P12".getBytes(StandardCharsets.UTF_8), CERT_TYPE.P12_FILE);

        // The base ends with a slash after PATH, so withAppendedPath adds the type name as the
        // last segment.
        Uri base = Uri.parse("content://" + authority + "/" + YamatoCertificateContentProvider.PATH + "/");
        assertEquals("CA PEM", read(provider.openFile(Uri.withAppendedPath(base, "CA_CERT"), "r")));
        assertEquals("CLIENT PEM", read(provider.openFile(Uri.withAppendedPath(base, "CLIENT_CERT"), "r")));
        assertEquals("KEY", read(provider.openFile(Uri.withAppendedPath(base, "CLIENT_KEY"), "r")));
        assertEquals("P12", read(provider.openFile(Uri.withAppendedPath(base, "P12_FILE"), "r")));
        try {
            provider.openFile(Uri.withAppendedPath(base, "OTHER"), "r");
            fail("unknown certificate served");
        } catch (FileNotFoundException expected) {
        }
    }
}
