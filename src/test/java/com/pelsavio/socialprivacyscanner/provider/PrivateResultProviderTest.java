/*
 * Registers the private results provider under its authority and exercises it through the app's
 * ContentResolver. Rows inserted under one network's collection URI come back only from that
 * network's query. The URI that insert returns addresses a single row, which both query and delete
 * accept. getType reports the item MIME type for a row URI, and a second test shows that insert on
 * a row URI is refused.
 */
package com.pelsavio.socialprivacyscanner.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 16 (social privacy scanner): scan results are kept per network in the results provider,
 * and a row's URI (as insert returns it) reaches that row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivateResultProviderTest {

    private static final String AUTHORITY = "com.pelsavio.tmmspersonal.provider.private";
    private static final Uri FACEBOOK = Uri.parse("content://" + AUTHORITY + "/facebook/private");
    private static final Uri TWITTER = Uri.parse("content://" + AUTHORITY + "/twitter/private");

    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PrivateResultProvider.class, AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void resultsAreKeptPerNetworkAndDeletedById() {
        ContentValues values = new ContentValues();
        values.put("content", "posts: public");
        Uri row = resolver.insert(FACEBOOK, values);
        assertNotNull(row);
        // The same ContentValues is reused; put replaces the content value, so the second insert
        // carries only the new text.
        values.put("content", "tweets: protected");
        assertNotNull(resolver.insert(TWITTER, values));

        // Two rows exist in the provider but this query counts one, which shows that collections
        // are separated by their path.
        try (Cursor c = resolver.query(FACEBOOK, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("posts: public", c.getString(c.getColumnIndexOrThrow("content")));
        }
        try (Cursor c = resolver.query(row, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        // Deleting by the row URI reports one row affected and leaves the other network's row in
        // place, as the two queries after it check.
        assertEquals(1, resolver.delete(row, null, null));
        try (Cursor c = resolver.query(FACEBOOK, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        try (Cursor c = resolver.query(TWITTER, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        // A collection path with a numeric id appended is classified as a single item and gets the
        // item MIME type.
        assertEquals("vnd.android.cursor.item/vnd.tpsa.private", resolver.getType(Uri.withAppendedPath(TWITTER, "3")));
    }

    @Test(expected = IllegalArgumentException.class)
    public void insertOnARowUriIsRefused() {
        // A path that already names a row is not a valid insert target, so the expected attribute
        // requires an IllegalArgumentException.
        resolver.insert(Uri.withAppendedPath(FACEBOOK, "1"), new ContentValues());
    }
}
