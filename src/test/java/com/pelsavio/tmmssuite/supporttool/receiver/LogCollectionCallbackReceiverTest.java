/*
 * Feeds the log collection callback receiver a series of intents while an EventBus subscriber
 * records every Bundle posted. It then opens logCollector.db read-only to check what was stored.
 * An intent without the callback bundle, or without any action, posts nothing. A bundle with what
 * code 36866 is posted but creates no database. A bundle with what code 36865 is posted and its
 * token is written as one row with a positive time.
 */
package com.pelsavio.tmmssuite.supporttool.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 35 (support log collection): the collector's callback hands the result on and keeps the upload token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogCollectionCallbackReceiverTest {

    /**
     * The listener is public and static so EventBus can find the Subscribe method, and it keeps
     * every Bundle in arrival order.
     */
    public static class Listener {
        public final List<Bundle> received = new ArrayList<>();

        @Subscribe
        public void onResult(Bundle data) {
            received.add(data);
        }
    }

    private static Intent callback(Bundle data) {
        Intent intent = new Intent("com.pelsavio.supporttool.CALLBACK");
        // Passing null builds an intent with the callback action but no bundle extra.
        if (data != null) intent.putExtra("CALLBACK_BUNDLE_KEY", data);
        return intent;
    }

    @Test
    public void tokenResultIsPostedAndStoredOtherResultsOnlyPosted() {
        Application app = RuntimeEnvironment.getApplication();
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        try {
            LogCollectionCallbackReceiver receiver = new LogCollectionCallbackReceiver();
            // Neither of these two intents is expected to reach the listener, because only two
            // Bundles are counted later.
            receiver.onReceive(app, callback(null));
            receiver.onReceive(app, new Intent());

            Bundle progress = new Bundle();
            progress.putInt("CALLBACK_BUNDLE_WHAT_KEY", 36866);
            progress.putString("CALLBACK_BUNDLE_TOKEN_KEY", "not-a-token-result");
            receiver.onReceive(app, callback(progress));
            File dbFile = app.getDatabasePath("logCollector.db");
            // After a result with what code 36866 the database file has not been created, so that
            // token was not stored.
            assertFalse(dbFile.exists());

            Bundle done = new Bundle();
            done.putInt("CALLBACK_BUNDLE_WHAT_KEY", 36865);
            done.putString("CALLBACK_BUNDLE_RESULT_KEY", "ok");
            done.putString("CALLBACK_BUNDLE_TOKEN_KEY", "TOKEN-42");
            receiver.onReceive(app, callback(done));

            assertEquals(2, listener.received.size());
            // Index 1 is the second Bundle posted; index 0 is the 36866 bundle sent before it.
            assertEquals("TOKEN-42", listener.received.get(1).getString("CALLBACK_BUNDLE_TOKEN_KEY"));
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor c = db.rawQuery("SELECT token, time FROM token", null)) {
                assertEquals(1, c.getCount());
                c.moveToFirst();
                assertEquals("TOKEN-42", c.getString(0));
                // Written as not less than or equal to zero, so any positive stored time passes.
                assertFalse(c.getLong(1) <= 0);
            }
        } finally {
            // Unregistering in finally keeps the listener off the shared default bus even when an
            // assertion fails.
            EventBus.getDefault().unregister(listener);
        }
    }
}
