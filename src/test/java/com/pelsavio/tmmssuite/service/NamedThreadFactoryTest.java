/*
 * Checks the thread names NamedThreadFactory produces. Argument 0 gives network worker names
 * counted from 1, and argument 1 gives disk I/O names counted from 0. Each factory keeps its own
 * counter across newThread calls. A second test confirms the app package name and that a string
 * resource resolves under Robolectric.
 */
package com.pelsavio.tmmssuite.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.pelsavio.tmmspersonal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NamedThreadFactoryTest {

    @Test
    public void networkWorkersAreNumberedFromOneAndDiskThreadsFromZero() {
        NamedThreadFactory network = new NamedThreadFactory(0);
        // The counter advances on every newThread call, so the second thread is #2 even though
        // both runnables are empty.
        assertEquals("Network Service Worker Thread #1", network.newThread(() -> { }).getName());
        assertEquals("Network Service Worker Thread #2", network.newThread(() -> { }).getName());

        NamedThreadFactory disk = new NamedThreadFactory(1);
        assertEquals("arch_disk_io_0", disk.newThread(() -> { }).getName());
        assertEquals("arch_disk_io_1", disk.newThread(() -> { }).getName());
    }

    @Test
    public void appResourcesAreLoaded() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.pelsavio.tmmspersonal", context.getPackageName());
        // Both lookups must give the same text, showing that the R class and the packaged
        // resources line up.
        assertEquals(context.getString(R.string.app_name), context.getResources().getText(R.string.app_name).toString());
    }
}
