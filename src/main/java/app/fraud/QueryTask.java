/*
 * Runs a prepared Room query against the owner's WtpDataBase_Impl and turns the cursor into a
 * list, with the mapping chosen by kind. Kinds 0 and 1 read history rows into HistoryItem, and any
 * other value reads block-list rows into BlockListItem. The query is released only in finalize, so
 * call can run more than once with the same bound arguments until the task is collected.
 */
package app.fraud;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import com.pelsavio.tmmssuite.wtp.database.WtpDataBase_Impl;

import wtpmodel.BlockListItem;
import wtpmodel.HistoryItem;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class QueryTask implements Callable {
    /**
     * Selects the row mapping. Kinds 0 and 1 produce identical output, and every other value uses
     * the block-list mapping.
     */
    public final int kind;
    /**
     * owner.database must be a WtpDataBase_Impl; otherwise the cast in call throws
     * ClassCastException.
     */
    public final WtpDataStore owner;
    public final RoomSQLiteQuery query;

    public QueryTask(WtpDataStore owner, RoomSQLiteQuery query, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.query = query;
    }

    /**
     * Each branch closes its cursor in finally, even when a column is missing, but leaves the
     * query acquired for later calls.
     */
    @Override
    public final Object call() {
        switch (kind) {
            case 0: {
                WtpDataBase_Impl database = (WtpDataBase_Impl) owner.database;
                Cursor c = DBUtil.query(database, query, false, null);
                try {
                    int column_id = CursorUtil.getColumnIndexOrThrow(c, "_id");
                    int columnurl = CursorUtil.getColumnIndexOrThrow(c, "URL");
                    int pkgname = CursorUtil.getColumnIndexOrThrow(c, "PkgName");
                    int columntype = CursorUtil.getColumnIndexOrThrow(c, "Type");
                    int columncategory = CursorUtil.getColumnIndexOrThrow(c, "Category");
                    int columnlevel = CursorUtil.getColumnIndexOrThrow(c, "Level");
                    int columndatecreated = CursorUtil.getColumnIndexOrThrow(c, "DateCreated");
                    int columnpurged = CursorUtil.getColumnIndexOrThrow(c, "Purged");
                    // The capacity comes from the row count, and an empty result gives an empty
                    // list.
                    ArrayList historyItems = new ArrayList(c.getCount());
                    while (c.moveToNext()) {
                        // Only the three text columns are checked for NULL; the numeric columns
                        // are read directly.
                        String id = c.isNull(column_id) ? null : c.getString(column_id);
                        String url = c.isNull(columnurl) ? null : c.getString(columnurl);
                        String pkgName = c.isNull(pkgname) ? null : c.getString(pkgname);
                        int type = c.getInt(columntype);
                        int category = c.getInt(columncategory);
                        int level = c.getInt(columnlevel);
                        long dateCreated = c.getLong(columndatecreated);
                        // HistoryItem takes the numeric fields first (type, category, level,
                        // purged, dateCreated) and the strings last (id, url, pkgName), which is
                        // not the order the columns are read in.
                        HistoryItem historyItem = new HistoryItem(type, category, level, c.getInt(columnpurged), dateCreated, id, url, pkgName);
                        historyItems.add(historyItem);
                    }
                    return historyItems;
                } finally {
                    c.close();
                }
            }
            // Maps rows exactly as kind 0 does; only the query bound by whoever created the task
            // can differ.
            case 1: {
                WtpDataBase_Impl database = (WtpDataBase_Impl) owner.database;
                Cursor c = DBUtil.query(database, query, false, null);
                try {
                    int column_id = CursorUtil.getColumnIndexOrThrow(c, "_id");
                    int columnurl = CursorUtil.getColumnIndexOrThrow(c, "URL");
                    int pkgname = CursorUtil.getColumnIndexOrThrow(c, "PkgName");
                    int columntype = CursorUtil.getColumnIndexOrThrow(c, "Type");
                    int columncategory = CursorUtil.getColumnIndexOrThrow(c, "Category");
                    int columnlevel = CursorUtil.getColumnIndexOrThrow(c, "Level");
                    int columndatecreated = CursorUtil.getColumnIndexOrThrow(c, "DateCreated");
                    int columnpurged = CursorUtil.getColumnIndexOrThrow(c, "Purged");
                    ArrayList historyItems = new ArrayList(c.getCount());
                    while (c.moveToNext()) {
                        String id = c.isNull(column_id) ? null : c.getString(column_id);
                        String url = c.isNull(columnurl) ? null : c.getString(columnurl);
                        String pkgName = c.isNull(pkgname) ? null : c.getString(pkgname);
                        int type = c.getInt(columntype);
                        int category = c.getInt(columncategory);
                        int level = c.getInt(columnlevel);
                        long dateCreated = c.getLong(columndatecreated);
                        HistoryItem historyItem = new HistoryItem(type, category, level, c.getInt(columnpurged), dateCreated, id, url, pkgName);
                        historyItems.add(historyItem);
                    }
                    return historyItems;
                } finally {
                    c.close();
                }
            }
            // Expects _id, URL, Name and Type columns, and builds each BlockListItem with its
            // arguments in that same order.
            default: {
                WtpDataBase_Impl database = (WtpDataBase_Impl) owner.database;
                Cursor c = DBUtil.query(database, query, false, null);
                try {
                    int column_id = CursorUtil.getColumnIndexOrThrow(c, "_id");
                    int columnurl = CursorUtil.getColumnIndexOrThrow(c, "URL");
                    int name = CursorUtil.getColumnIndexOrThrow(c, "Name");
                    int type = CursorUtil.getColumnIndexOrThrow(c, "Type");
                    ArrayList blockListItems = new ArrayList(c.getCount());
                    while (c.moveToNext()) {
                        String id = c.isNull(column_id) ? null : c.getString(column_id);
                        String url = c.isNull(columnurl) ? null : c.getString(columnurl);
                        String name1 = c.isNull(name) ? null : c.getString(name);
                        int type1 = c.getInt(type);
                        blockListItems.add(new BlockListItem(id, url, name1, type1));
                    }
                    return blockListItems;
                } finally {
                    c.close();
                }
            }
        }
    }

    /**
     * Returns the query to Room's pool when the task is garbage collected, the same way for every
     * kind. After this the query must not be run again.
     */
    @Override
    public final void finalize() {
        switch (kind) {
            case 0:
                query.release();
                break;
            case 1:
                query.release();
                break;
            default:
                query.release();
                break;
        }
    }
}
