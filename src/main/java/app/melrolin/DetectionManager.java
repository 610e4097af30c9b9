/*
 * The constructor chosen decides which of three roles the object plays: an alarm timer that
 * broadcasts a fixed action after a delay, a popup menu anchored to a view, or Room access to the
 * detected table. The DAO methods expect appContext to hold the VirusDataBase_Impl. They expect
 * alarmManager, timerReceiver and alarmPendingIntent to hold the ClearQuery statements for
 * delete-all, delete-by-package and delete-by-type, and callback to hold the DataFetcher used for
 * inserts. Every DAO method asserts that it is not inside a suspending transaction before it
 * touches the database.
 */
package app.melrolin;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelsavio.tmmssuite.scan.internal.database.melrolin.VirusDataBase_Impl;

import java.util.ArrayList;
import java.util.Calendar;


import scanentry.VirusEntry;

import compat.ReceiverCompat;
import app.receiver.MultiActionReceiver;
import app.melrebex.ClearQuery;
import app.usage.db.DataFetcher;

/**
 * Its fields are shared by unrelated roles: alarm timer, popup menu and Room DAO statements.
 * Each method casts them to the types its role expects.
 */
public final class DetectionManager {
    /**
     * Holds the Context in the timer role, the MenuBuilder in the menu role and the Room database
     * in the DAO role.
     */
    public Object appContext;
    /**
     * The Runnable stored by scheduleTimer in the timer role, the anchor view in the menu role,
     * and the DataFetcher used by insertDetected in the DAO role.
     */
    public Object callback;
    /**
     * The broadcast PendingIntent for the timer, the item-click listener for the menu (null until
     * assigned), or the delete-by-type statement.
     */
    public Object alarmPendingIntent;
    /**
     * The AlarmManager for the timer, the MenuPopupHelper for the menu, or the delete-all
     * statement.
     */
    public Object alarmManager;
    /**
     * The receiver for the timer broadcast, or the delete-by-package statement.
     */
    public Object timerReceiver;

    // Sets up the alarm-driven timer and registers its broadcast receiver.
    public DetectionManager(Context context) {
        appContext = context;
        timerReceiver = new MultiActionReceiver(this, 16);
        // Stays null until scheduleTimer stores the action to run.
        callback = null;
        int sdk = Build.VERSION.SDK_INT;
        // API 23 and later pass a nonzero flag to getBroadcast, while older releases pass 0. Both
        // use request code 0 and the same action string that the receiver filters on.
        if (sdk >= 23) {
            alarmPendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent("com.pelsavio.tmmssuite.optimizer.lorvovia.timerfromalarm"), 67108864);
        } else {
            alarmPendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent("com.pelsavio.tmmssuite.optimizer.lorvovia.timerfromalarm"), 0);
        }
        alarmManager = (AlarmManager) context.getSystemService("alarm");
        // API 33 and later register through ReceiverCompat and return early, so the receiver is
        // not registered a second time below.
        if (sdk >= 33) {
            ReceiverCompat.registerReceiver(context, (MultiActionReceiver) timerReceiver,
                    new IntentFilter("com.pelsavio.tmmssuite.optimizer.lorvovia.timerfromalarm"));
            return;
        }
        context.registerReceiver((MultiActionReceiver) timerReceiver,
                new IntentFilter("com.pelsavio.tmmssuite.optimizer.lorvovia.timerfromalarm"));
    }

    // Builds a popup menu anchored to the given view.
    public DetectionManager(ContextWrapper wrapper, View anchor) {
        this.callback = anchor;
        MenuBuilder menu = new MenuBuilder(wrapper);
        appContext = menu;
        // Item selections go to the click listener that alarmPendingIntent holds, if any.
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder m, android.view.MenuItem item) {
                // The selection stays unhandled (false) while no listener has been assigned to
                // alarmPendingIntent.
                return alarmPendingIntent != null
                        && ((PopupMenu.OnMenuItemClickListener) alarmPendingIntent).onMenuItemClick(item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder m) {
            }
        });
        // The false argument makes this not an overflow-only popup, and the final number is passed
        // as the popup style attribute.
        MenuPopupHelper popup = new MenuPopupHelper(wrapper, menu, anchor, false, 2130969372);
        alarmManager = popup;
        popup.setGravity(8388613);
    }

    /**
     * Leaves every field null. Each DAO method casts its fields, so the database, statements and
     * fetcher must be assigned before any of them is called.
     */
    public DetectionManager() {}

    /**
     * Runs the delete-all statement held in alarmManager inside a transaction. The changes commit
     * only if setTransactionSuccessful is reached.
     */
    public void deleteAll() {
        RoomDatabase roomDb = (VirusDataBase_Impl) appContext;
        roomDb.assertNotSuspendingTransaction();
        SharedSQLiteStatement stmt = (ClearQuery) alarmManager;
        SupportSQLiteStatement acquired = stmt.acquire();
        roomDb.beginTransaction();

        try {
            acquired.executeUpdateDelete();
            roomDb.setTransactionSuccessful();
        } finally {
            // endTransaction rolls back unless the transaction was marked successful. Releasing
            // the statement in finally hands the shared statement back even when the update
            // throws.
            roomDb.endTransaction();
            stmt.release(acquired);
        }
    }

    /**
     * Follows the same pattern as deleteAll, using the statement in timerReceiver. The package
     * name is bound to the statement's first placeholder, and a null name is bound as SQL NULL
     * rather than skipped.
     */
    public void deleteByPackage(String pkg) {
        RoomDatabase roomDb = (VirusDataBase_Impl) appContext;
        roomDb.assertNotSuspendingTransaction();
        SharedSQLiteStatement stmt = (ClearQuery) timerReceiver;
        SupportSQLiteStatement acquired = stmt.acquire();

        if (pkg == null) {
            acquired.bindNull(1);
        } else {
            acquired.bindString(1, pkg);
        }

        roomDb.beginTransaction();

        try {
            acquired.executeUpdateDelete();
            roomDb.setTransactionSuccessful();
        } finally {
            roomDb.endTransaction();
            stmt.release(acquired);
        }
    }

    /**
     * Identical to deleteByPackage except that the statement comes from alarmPendingIntent. The
     * argument is bound to placeholder 1 of that statement, with null bound as SQL NULL.
     */
    public void deleteByType(String pkg) {
        RoomDatabase roomDb = (VirusDataBase_Impl) appContext;
        roomDb.assertNotSuspendingTransaction();
        SharedSQLiteStatement stmt = (ClearQuery) alarmPendingIntent;
        SupportSQLiteStatement acquired = stmt.acquire();

        if (pkg == null) {
            acquired.bindNull(1);
        } else {
            acquired.bindString(1, pkg);
        }

        roomDb.beginTransaction();

        try {
            acquired.executeUpdateDelete();
            roomDb.setTransactionSuccessful();
        } finally {
            roomDb.endTransaction();
            stmt.release(acquired);
        }
    }

    /**
     * Reads every row of detected, sorted by package name in ascending order, into VirusEntry
     * objects. An empty table yields an empty list. The cursor and query are released in finally
     * even if reading a row throws.
     */
    public ArrayList<VirusEntry> getAllDetected() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from detected ORDER BY malwarePackageName ASC", 0);
        RoomDatabase roomDb = (VirusDataBase_Impl) appContext;
        roomDb.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(roomDb, query, false, null);
        ArrayList list;

        try {
            // Column indexes are resolved once by name before the loop, and the lookup throws if
            // the table lacks any of these columns.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int infoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "malwareInfo");
            int packageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "malwarePackageName");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "scanResultType");
            int detailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "scanResultDetail");
            int bitmapIndex = CursorUtil.getColumnIndexOrThrow(cursor, "behaviorBitmap");
            // Sized to the row count so the list does not grow while filling.
            list = new ArrayList(cursor.getCount());

            while (cursor.moveToNext()) {
                // Each text column maps to null when its stored value is NULL. scanResultType is
                // read directly as an int.
                String id = cursor.isNull(idIndex) ? null : cursor.getString(idIndex);
                String malwareInfo = cursor.isNull(infoIndex) ? null : cursor.getString(infoIndex);
                String packageName = cursor.isNull(packageIndex) ? null : cursor.getString(packageIndex);
                int resultType = cursor.getInt(typeIndex);
                String resultDetail = cursor.isNull(detailIndex) ? null : cursor.getString(detailIndex);
                String behaviorBitmap = cursor.isNull(bitmapIndex) ? null : cursor.getString(bitmapIndex);

                // The constructor takes resultType before packageName, which is not the order in
                // which the columns are read above.
                list.add(new VirusEntry(id, malwareInfo, resultType, packageName, resultDetail, behaviorBitmap));
            }
        } finally {
            cursor.close();
            query.release();
        }

        return list;
    }

    /**
     * Returns COUNT(_id), which counts only rows whose _id is not NULL. The result falls back to 0
     * if the cursor unexpectedly has no row.
     */
    public int countDetected() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(_id) FROM detected", 0);
        RoomDatabase roomDb = (VirusDataBase_Impl) appContext;
        roomDb.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(roomDb, query, false, null);

        try {
            int count;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            } else {
                count = 0;
            }

            return count;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Delegates the insert to the DataFetcher held in callback inside a transaction. The insert
     * commits only if it returns normally, and an exception rolls it back and propagates.
     */
    public void insertDetected(VirusEntry entry) {
        RoomDatabase roomDb = (VirusDataBase_Impl) appContext;
        roomDb.assertNotSuspendingTransaction();
        roomDb.beginTransaction();

        try {
            ((DataFetcher) callback).insert(entry);
            roomDb.setTransactionSuccessful();
        } finally {
            roomDb.endTransaction();
        }
    }

    /**
     * Returns the first row whose malwarePackageName equals pkg, or null when none matches. A null
     * pkg binds SQL NULL, and because "= NULL" is never true in SQL, that case always returns
     * null.
     */
    public VirusEntry findByPackage(String pkg) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM detected where malwarePackageName = ?", 1);
        if (pkg == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, pkg);
        }

        RoomDatabase roomDb = (VirusDataBase_Impl) appContext;
        roomDb.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(roomDb, query, false, null);
        VirusEntry entry;

        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int infoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "malwareInfo");
            int packageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "malwarePackageName");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "scanResultType");
            int detailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "scanResultDetail");
            int bitmapIndex = CursorUtil.getColumnIndexOrThrow(cursor, "behaviorBitmap");
            entry = null;
            // Only the first matching row is read, and any further matches are ignored.
            if (cursor.moveToFirst()) {
                String id = cursor.isNull(idIndex) ? null : cursor.getString(idIndex);
                String malwareInfo = cursor.isNull(infoIndex) ? null : cursor.getString(infoIndex);
                String packageName = cursor.isNull(packageIndex) ? null : cursor.getString(packageIndex);
                int resultType = cursor.getInt(typeIndex);
                String resultDetail = cursor.isNull(detailIndex) ? null : cursor.getString(detailIndex);
                String behaviorBitmap = cursor.isNull(bitmapIndex) ? null : cursor.getString(bitmapIndex);

                entry = new VirusEntry(id, malwareInfo, resultType, packageName, resultDetail, behaviorBitmap);
            }
        } finally {
            cursor.close();
            query.release();
        }

        return entry;
    }

    /**
     * Stores the action in callback and sets a one-shot alarm that fires the timer broadcast
     * delaySeconds from now. For example, a call at 12:00:00 with 30 targets 12:00:30. On newer
     * Android releases AlarmManager.set is inexact, so delivery may come later. A second call
     * replaces the stored action and re-arms the same PendingIntent.
     */
    public void scheduleTimer(Runnable action, int delaySeconds) {
        this.callback = action;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar field 13 is SECOND, so the delay is added in seconds and rolls over into
        // minutes or hours as needed.
        calendar.add(13, delaySeconds);
        ((AlarmManager) this.alarmManager).set(0, calendar.getTimeInMillis(), (PendingIntent) this.alarmPendingIntent);
    }

}
