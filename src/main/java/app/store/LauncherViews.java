package app.store;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;

import app.melrebex.ClearQuery;
import app.noticenter.NotificationEntry;

/**
 * Holder of the objects one job keeps together: the DAO of the notification center's
 * notification_history table (database, insertAdapter and the statements that
 * NotificationCenterDatabase_Impl sets), the card views of the EvriVo launcher page
 * (root, listTitle, container, cardEmptyLayout, cardsScrollView) and LorvoVia's connection
 * monitor (context, manager, settings, task, scheduler).
 */
public final class LauncherViews {
    public RoomDatabase database;
    public HistoryInsertAdapter insertAdapter;
    public ClearQuery deleteQuery;
    public ClearQuery clearQuery;
    public ClearQuery updateQuery;

    public Object root;
    public Object listTitle;
    public Object container;
    public Object cardEmptyLayout;
    public Object cardsScrollView;

    public Object context;
    public Object manager;
    public Object settings;
    public Object task;
    public Object scheduler;

    /** Stores one notification; a row with the same id is replaced. */
    public void insert(NotificationEntry entry) {
        PatternHolder row = new PatternHolder(entry.id, entry.iconName, entry.title, entry.content,
                entry.vibrate, entry.sound, entry.silent, entry.autoCancel, entry.titleJson,
                entry.contentJson, entry.intentUri, entry.intentType, entry.enabled, entry.persistent,
                entry.type, entry.createdAt);
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertAdapter.insert(row);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Every stored notification, in the column order of notification_history. */
    public ArrayList<NotificationEntry> getAll() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM notification_history", 0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = database.query(query, null);
        try {
            ArrayList<NotificationEntry> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(new NotificationEntry(
                        cursor.getInt(cursor.getColumnIndexOrThrow("notificationId")),
                        cursor.getString(cursor.getColumnIndexOrThrow("notiIcon")),
                        cursor.getString(cursor.getColumnIndexOrThrow("notiTitle")),
                        cursor.getString(cursor.getColumnIndexOrThrow("notiContent")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("titleRaw")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("contentRaw")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("needConcatTitle")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("needConcatContent")) != 0,
                        cursor.getString(cursor.getColumnIndexOrThrow("titleConcatJson")),
                        cursor.getString(cursor.getColumnIndexOrThrow("contentConcatJson")),
                        cursor.getString(cursor.getColumnIndexOrThrow("intentURI")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("intentType")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("unread")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("clickable")) != 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow("category")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Writes an entry's enabled flag (the unread column) for its id. The statement is keyed by
     * notificationId alone, so type only names the entry for the caller.
     */
    public void updateEnabled(int id, int type, boolean enabled) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = clearQuery.acquire();
        statement.bindLong(1, enabled ? 1L : 0L);
        statement.bindLong(2, id);
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            clearQuery.release(statement);
        }
    }

    /** Drops the monitor's current task and scheduler, so the next start schedules afresh. */
    public void stop() {
        task = null;
        scheduler = null;
    }
}
