/*
 * Reads and writes rows of the EvriVoHistory table through the PayloadHolder passed in. That
 * holder's first slot must hold an EvriVoDataBase_Impl and its second a DataFetcher, which is the
 * layout the kind-0 PayloadHolder constructor builds. loadHistory runs a raw query and maps each
 * cursor row to a HistoryEntity, newest CheckDate first. insertHistory builds an entity with a
 * fresh random id and inserts it inside a transaction. Both calls assert that no suspending
 * transaction is open before touching the database.
 */
package app.evrivo.core;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.pelsavio.billingsecurity.database.EvriVoDataBase_Impl;

import app.usage.db.DataFetcher;

import java.util.ArrayList;
import java.util.UUID;

public final class HistoryRepository {
    public static HistoryRepository instance;
    public static final Object lock = new Object();
    public final PayloadHolder historyDAO;

    public HistoryRepository(PayloadHolder dao) {
        this.historyDAO = dao;
    }

    public final ArrayList loadHistory() {
        PayloadHolder dao = this.historyDAO;
        // The query takes zero bind arguments, and ORDER BY CheckDate DESC puts the most recent
        // check at index 0 of the result.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * from EvriVoHistory ORDER BY CheckDate DESC", 0);
        RoomDatabase roomRoomDatabase = (EvriVoDataBase_Impl) dao.first;
        roomRoomDatabase.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(roomRoomDatabase, statement, false, null);
        try {
            // Each column index is resolved once before the loop; getColumnIndexOrThrow throws
            // IllegalArgumentException if the result lacks a column, so a renamed column fails
            // here instead of producing shifted data.
            int columnIndexId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int columnIndexPackageName = CursorUtil.getColumnIndexOrThrow(cursor, "PackageName");
            int columnIndexAppName = CursorUtil.getColumnIndexOrThrow(cursor, "AppName");
            int columnIndexWifiStatus = CursorUtil.getColumnIndexOrThrow(cursor, "WifiStatus");
            int columnIndexDeviceStatus = CursorUtil.getColumnIndexOrThrow(cursor, "DeviceStatus");
            int columnIndexAppStatus = CursorUtil.getColumnIndexOrThrow(cursor, "AppStatus");
            int columnIndexOverlayType = CursorUtil.getColumnIndexOrThrow(cursor, "OverlayType");
            int columnIndexCheckDate = CursorUtil.getColumnIndexOrThrow(cursor, "CheckDate");
            // Presizing with getCount avoids regrowth; an empty table yields an empty list, never
            // null.
            ArrayList list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // Only the three text columns are null-checked; the four status columns and the
                // date are read directly as primitives.
                String id = cursor.isNull(columnIndexId) ? null : cursor.getString(columnIndexId);
                String packageName = cursor.isNull(columnIndexPackageName) ? null : cursor.getString(columnIndexPackageName);
                String appName = cursor.isNull(columnIndexAppName) ? null : cursor.getString(columnIndexAppName);
                int wifiStatus = cursor.getInt(columnIndexWifiStatus);
                int deviceStatus = cursor.getInt(columnIndexDeviceStatus);
                int appStatus = cursor.getInt(columnIndexAppStatus);
                int overlayType = cursor.getInt(columnIndexOverlayType);
                long checkDate = cursor.getLong(columnIndexCheckDate);
                // The constructor's argument order differs from the column order: the four ints
                // and the date come first, then id, package name and app name.
                list.add(new HistoryEntity(wifiStatus, deviceStatus, appStatus, overlayType, checkDate, id, packageName, appName));
            }
            return list;
        } finally {
            // The finally block closes the cursor and returns the pooled RoomSQLiteQuery to Room
            // even when a column lookup or row read throws.
            cursor.close();
            statement.release();
        }
    }

    public final void insertHistory(int wifiStatus, int deviceStatus, int appStatus, int overlayType, long checkDate, String packageName, String appName) {
        HistoryEntity entity = new HistoryEntity();
        // A random UUID string becomes the row id, so two calls with identical arguments still add
        // two separate rows.
        entity.id = UUID.randomUUID().toString();
        entity.packageName = packageName;
        entity.appName = appName;
        entity.wifiStatus = wifiStatus;
        entity.deviceStatus = deviceStatus;
        entity.appStatus = appStatus;
        entity.overlayType = overlayType;
        entity.checkDate = checkDate;
        PayloadHolder dao = this.historyDAO;
        EvriVoDataBase_Impl database = (EvriVoDataBase_Impl) dao.first;
        database.assertNotSuspendingTransaction();
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back, so no partial write remains.
        database.beginTransaction();
        try {
            ((DataFetcher) dao.second).insert(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
