/*
 * Keeps one process-wide repository over a WtpDataStore and an ExecutorService. getInstance must
 * run first, since it stores the application context that addBWItem later passes to BwListKey.
 * addBWItem hands its work to runOnExecutor, which queues it when called on the main thread and
 * runs it in place elsewhere, then adds the same item to the in-memory list for its type.
 * getBWListByType reads the WtpBWList table synchronously on the calling thread.
 */
package app.fraud;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.dispatch2.TaggedHolder;
import app.dispatch3.TaskRunnable;
import bwlist.BwListKey;
import wtpmodel.BlockListItem;
import app.log.Logger2;

import com.pelsavio.tmmssuite.wtp.database.WtpDataBase_Impl;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

public final class WtpRepository {
    /**
     * Set by the first getInstance call and null before it.
     */
    public static Context appContext;
    public static WtpRepository instance;
    /**
     * Guards the creation step inside getInstance, which is also synchronized on the class.
     */
    public static final Object lock;
    public final WtpDataStore dataStore;
    public final ExecutorService executor;

    static {
        lock = new Object();
    }

    public WtpRepository(final WtpDataStore dataStore, final ExecutorService executor) {
        this.dataStore = dataStore;
        this.executor = executor;
    }

    // The first call creates the instance; later calls return it and ignore their arguments.
    public static synchronized WtpRepository getInstance(final Context context, final WtpDataStore wtpDataStore, final ExecutorService executorService) {
        Logger2.log("k", "Getting the repository");
        if (WtpRepository.instance == null) {
            synchronized (WtpRepository.lock) {
                // The application context is kept rather than the one passed in, so a short-lived
                // context such as an activity is not held by this static field.
                WtpRepository.appContext = context.getApplicationContext();
                WtpRepository.instance = new WtpRepository(wtpDataStore, executorService);
                Logger2.log("k", "Made new repository");
            }
        }
        return WtpRepository.instance;
    }

    public final void addBWItem(final int type, final String url, final String name) {
        // The id is made here, before the item is stored, so the stored item and the in-memory
        // entry carry the same id.
        final String id = UUID.randomUUID().toString();
        // On the main thread this only queues the task, so the in-memory add below may happen
        // before the task has run.
        this.runOnExecutor(new TaskRunnable(this, new BlockListItem(id, url, name, type), 1));
        final BwListKey cache = BwListKey.of(type, WtpRepository.appContext);
        // Mirrors the new entry into the in-memory list for its type.
        if (!TextUtils.isEmpty(url) && cache.holder.lists.get(cache.type) != null) {
            try {
                final BwListKey.Holder holder = cache.holder;
                // Adds under the holder's monitor, so other code that synchronizes on the same
                // holder sees a consistent list.
                synchronized (holder) {
                    holder.lists.get(cache.type).add(TaggedHolder.createWhitelistEntry(url, id));
                }
                Logger2.log("WtpBWListCache", "BWItem added, id: " + id + ", type: " + cache.type + ", url: " + url);
            }
            catch (Exception ex) {
                // A failure while adding to the in-memory list is printed and dropped; the task
                // handed off above is not undone.
                ex.printStackTrace();
            }
        }
    }

    public final ArrayList getBWListByType(final int type) {
        final WtpDataStore dataStore = this.dataStore;
        // Throws NullPointerException here if the data store is null, before a query is acquired.
        dataStore.getClass();
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM WtpBWList WHERE Type = ?", 1);
        // The type fills parameter 1, so only rows whose Type column equals it come back; a type
        // with no rows gives an empty list.
        query.bindLong(1, (long)type);
        final RoomDatabase db = (WtpDataBase_Impl)dataStore.database;
        db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            final int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            final int urlColumn = CursorUtil.getColumnIndexOrThrow(cursor, "URL");
            final int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "Name");
            final int typeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "Type");
            final ArrayList list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                String name = null;
                String id;
                // _id, URL and Name may each be null in a row; only Type is read as a primitive.
                if (cursor.isNull(idColumn)) {
                    id = null;
                }
                else {
                    id = cursor.getString(idColumn);
                }
                String url;
                if (cursor.isNull(urlColumn)) {
                    url = null;
                }
                else {
                    url = cursor.getString(urlColumn);
                }
                if (!cursor.isNull(nameColumn)) {
                    name = cursor.getString(nameColumn);
                }
                list.add(new BlockListItem(id, url, name, cursor.getInt(typeColumn)));
            }
            return list;
        }
        finally {
            cursor.close();
            query.release();
        }
    }

    // Hands the work to the executor when called on the main thread, otherwise runs it inline.
    public final void runOnExecutor(final Runnable runnable) {
        // Looper.myLooper() is null on a thread without a looper, which never equals the main
        // looper, so such threads also run the work inline and block until it finishes.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            this.executor.execute(runnable);
            return;
        }
        // Exceptions from the runnable reach the caller here, unlike on the queued path.
        runnable.run();
    }
}
