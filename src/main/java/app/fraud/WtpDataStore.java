/*
 * Holds a Room database and statement objects built over it. The runnables in this package acquire
 * these statements, run them in a transaction and release them. It also reads the whole WtpCache
 * table into CacheItem objects. All twelve fields are typed Object and hold the database and
 * statements only when built from a WtpDataBase_Impl; the second constructor fills the same fields
 * with views, so every cast of these fields, here and in the runnables, needs an instance from the
 * first constructor.
 */
package app.fraud;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.fraud.entity.CacheItem;
import app.usage.db.DataFetcher;
import app.usage.db.DeleteUsageStatement;

import com.pelsavio.tmmssuite.wtp.database.WtpDataBase_Impl;

import java.util.ArrayList;

public final class WtpDataStore {
    /**
     * Cast to RoomDatabase at each use; a view stored here by the second constructor makes those
     * casts throw ClassCastException.
     */
    public final Object database;
    public final Object insertCacheStatement;
    public final Object updateCacheStatement;
    public final Object deleteCacheStatement;
    public final Object clearBWListStatement;
    public final Object clearCacheStatement;
    public final Object deleteBWListByUrlStatement;
    public final Object updateTtlStatement;
    public final Object insertBWItemStatement;
    public final Object deleteBWItemStatement;
    public final Object deleteCacheByUrlStatement;
    public final Object deleteCacheByTypeStatement;

    /**
     * Every statement object is built once here and then shared by each task that runs against
     * this store.
     */
    public WtpDataStore(WtpDataBase_Impl wtpDataBase) {
        this.database = wtpDataBase;
        this.insertCacheStatement = new DataFetcher(wtpDataBase, 7);
        this.updateCacheStatement = new DataFetcher(wtpDataBase, 8);
        this.deleteCacheStatement = new DataFetcher(wtpDataBase, 9);
        this.clearBWListStatement = new DeleteUsageStatement(wtpDataBase, 22);
        this.clearCacheStatement = new DeleteUsageStatement(wtpDataBase, 23);
        this.deleteBWListByUrlStatement = new DeleteUsageStatement(wtpDataBase, 24);
        new DeleteUsageStatement(wtpDataBase, 25);
        this.updateTtlStatement = new DeleteUsageStatement(wtpDataBase, 26);
        new DeleteUsageStatement(wtpDataBase, 27);
        this.insertBWItemStatement = new DeleteUsageStatement(wtpDataBase, 15);
        new DeleteUsageStatement(wtpDataBase, 16);
        this.deleteBWItemStatement = new DeleteUsageStatement(wtpDataBase, 17);
        this.deleteCacheByUrlStatement = new DeleteUsageStatement(wtpDataBase, 18);
        new DeleteUsageStatement(wtpDataBase, 19);
        new DeleteUsageStatement(wtpDataBase, 20);
        this.deleteCacheByTypeStatement = new DeleteUsageStatement(wtpDataBase, 21);
    }

    /**
     * Stores twelve of the views into the same fields in declaration order, database first.
     */
    public WtpDataStore(ViewGroup viewGroup, View view, View view2, View view3, View view4, View view5, LinearLayout linearLayout, View view6, View view7, LinearLayout linearLayout2, View view8, TextView textView, View view9) {
        this.database = view;
        this.insertCacheStatement = view2;
        this.updateCacheStatement = view3;
        this.deleteCacheStatement = view4;
        this.clearBWListStatement = view5;
        this.clearCacheStatement = linearLayout;
        this.deleteBWListByUrlStatement = view6;
        this.updateTtlStatement = view7;
        this.insertBWItemStatement = linearLayout2;
        this.deleteBWItemStatement = view8;
        this.deleteCacheByUrlStatement = textView;
        this.deleteCacheByTypeStatement = view9;
    }

    public ArrayList getAllCaches() {
        String id;
        // Nothing to bind, so the query is acquired with zero argument slots.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM WtpCache", 0);
        final RoomDatabase db = (WtpDataBase_Impl) this.database;
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // Column indices are resolved once by name before the loop; a missing column throws
            // before any row is read.
            final int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            final int urlColumn = CursorUtil.getColumnIndexOrThrow(cursor, "URL");
            final int typeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "Type");
            final int categoryColumn = CursorUtil.getColumnIndexOrThrow(cursor, "Category");
            final int levelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "Level");
            final int scoreColumn = CursorUtil.getColumnIndexOrThrow(cursor, "Score");
            final int wildcardLevelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "WildcardLevel");
            final int ttlColumn = CursorUtil.getColumnIndexOrThrow(cursor, "TTL");
            final int dateCreatedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "DateCreated");
            // Sized from the row count; an empty table yields an empty list, never null.
            final ArrayList list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                String url = null;
                // Only _id and URL are checked for NULL and may come through as null; the numeric
                // columns are read directly.
                if (cursor.isNull(idColumn)) {
                    id = null;
                }
                else {
                    id = cursor.getString(idColumn);
                }
                if (!cursor.isNull(urlColumn)) {
                    url = cursor.getString(urlColumn);
                }
                // Argument order differs from column order: type, category, level, TTL and date
                // created first, then id and URL, then score and wildcard level.
                list.add(new CacheItem(cursor.getInt(typeColumn), cursor.getInt(categoryColumn), cursor.getInt(levelColumn), cursor.getLong(ttlColumn), cursor.getLong(dateCreatedColumn), id, url, cursor.getInt(scoreColumn), cursor.getInt(wildcardLevelColumn)));
            }
            return list;
        }
        finally {
            // Runs even when reading a row throws, so the cursor is closed and the query released
            // on every path.
            cursor.close();
            query.release();
        }
    }
}
