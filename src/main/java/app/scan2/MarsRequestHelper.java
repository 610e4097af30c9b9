/*
 * Reads single privacy records from the mars_record table of a MarsDataBase_Impl Room database,
 * looked up by file path or by package name. The constructor keeps the database in holder and
 * builds query helpers from it. Both finders run a blocking one-parameter SELECT on the calling
 * thread, map the first row into a PrivacyEntry, and return null when no row matches. Each finder
 * closes its cursor and releases its pooled query in a finally block, so both happen even when a
 * column lookup throws.
 */
package app.scan2;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;


import app.usage.db.DataFetcher;
import app.scan.apps.CleanupQuery;



import scanentry.PrivacyEntry;

import com.pelsavio.tmmssuite.scan.internal.database.marsdb.MarsDataBase_Impl;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;



public class MarsRequestHelper {

    // Selects which of the roles below this instance serves; set by the constructor used
    public final int kind;

    /**
     * Must be a MarsDataBase_Impl, because both finders cast it back to that type before querying.
     */
    public final Object holder;

    public Object secondary;

    public Object queue;

    public Object baseUrl;

    public final Object executor;

    public MarsRequestHelper(MarsDataBase_Impl database) {
        this.kind = 0;

        this.holder = database;
        this.secondary = new DataFetcher(database, 13);
        this.baseUrl = new CleanupQuery(database, 2);
        new CleanupQuery(database, 3);
        this.queue = new CleanupQuery(database, 4);
        this.executor = new CleanupQuery(database, 5);
    }

    public PrivacyEntry findByFilePath(final String filePath) {
        PrivacyEntry MarsRecord = null;
        // acquire takes a query from Room's shared pool, sized for one bind argument; it must be
        // released exactly once, which the finally block does.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM mars_record where FilePath = ?", 1);
        // A null path is bound as SQL NULL, and FilePath = NULL is never true in SQL, so the
        // lookup then returns null.
        if (filePath == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, filePath);
        }
        final RoomDatabase roomDatabase = (MarsDataBase_Impl) this.holder;
        roomDatabase.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first, and null means the query gets no
        // cancellation signal.
        final Cursor cursor = DBUtil.query(roomDatabase, query, false, null);
        try {
            // Each index lookup throws when its column is missing, so a table lacking any of these
            // eleven columns fails before any row is read.
            final int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            final int packageNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "PackageName");
            final int appNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "AppName");
            final int filePathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "FilePath");
            final int isInstalledColumn = CursorUtil.getColumnIndexOrThrow(cursor, "IsInstalled");
            final int resultCodeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "MarsResultCode");
            final int leakColumn = CursorUtil.getColumnIndexOrThrow(cursor, "MarsLeak");
            final int riskLevelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "MarsPrivacyRiskLevel");
            final int virusNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "VirusName");
            final int newAddLeakColumn = CursorUtil.getColumnIndexOrThrow(cursor, "MarsNewAddLeak");
            final int newAddPrivacyLevelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "MarsNewAddPrivacyLevel");
            // Only the first row is used; if several rows share the path, the rest are ignored.
            // Text columns map NULL to null through isNull, while the four integer columns are
            // read with getInt directly.
            if (cursor.moveToFirst()) {
                MarsRecord = new PrivacyEntry(cursor.isNull(idColumn) ? null : cursor.getString(idColumn), cursor.isNull(packageNameColumn) ? null : cursor.getString(packageNameColumn), cursor.isNull(appNameColumn) ? null : cursor.getString(appNameColumn), cursor.isNull(filePathColumn) ? null : cursor.getString(filePathColumn), cursor.getInt(isInstalledColumn), cursor.getInt(resultCodeColumn), cursor.isNull(leakColumn) ? null : cursor.getString(leakColumn), cursor.getInt(riskLevelColumn), cursor.isNull(virusNameColumn) ? null : cursor.getString(virusNameColumn), cursor.isNull(newAddLeakColumn) ? null : cursor.getString(newAddLeakColumn), cursor.getInt(newAddPrivacyLevelColumn));
            }
            return MarsRecord;
        } finally {
            // The cursor is closed before the query goes back to the pool, on the normal return
            // and on any exception.
            cursor.close();
            query.release();
        }
    }

    /**
     * Same query and mapping as findByFilePath but keyed on PackageName; a null name is bound as
     * NULL and so matches no row.
     */
    public PrivacyEntry findByPackageName(final String packageName) {
        Object marsRecord = null;
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM mars_record where PackageName = ?", 1);
        if (packageName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, packageName);
        }
        final RoomDatabase roomDatabase = (MarsDataBase_Impl) this.holder;
        roomDatabase.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(roomDatabase, query, false, null);
        try {
            final int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            final int packageNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "PackageName");
            final int appNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "AppName");
            final int filePathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "FilePath");
            final int isInstalledColumn = CursorUtil.getColumnIndexOrThrow(cursor, "IsInstalled");
            final int resultCodeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "MarsResultCode");
            final int leakColumn = CursorUtil.getColumnIndexOrThrow(cursor, "MarsLeak");
            final int riskLevelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "MarsPrivacyRiskLevel");
            final int virusNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "VirusName");
            final int newAddLeakColumn = CursorUtil.getColumnIndexOrThrow(cursor, "MarsNewAddLeak");
            final int newAddPrivacyLevelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "MarsNewAddPrivacyLevel");
            // With no matching row the variable stays null, and the cast then returns null.
            if (cursor.moveToFirst()) {
                marsRecord = new PrivacyEntry(cursor.isNull(idColumn) ? null : cursor.getString(idColumn), cursor.isNull(packageNameColumn) ? null : cursor.getString(packageNameColumn), cursor.isNull(appNameColumn) ? null : cursor.getString(appNameColumn), cursor.isNull(filePathColumn) ? null : cursor.getString(filePathColumn), cursor.getInt(isInstalledColumn), cursor.getInt(resultCodeColumn), cursor.isNull(leakColumn) ? null : cursor.getString(leakColumn), cursor.getInt(riskLevelColumn), cursor.isNull(virusNameColumn) ? null : cursor.getString(virusNameColumn), cursor.isNull(newAddLeakColumn) ? null : cursor.getString(newAddLeakColumn), cursor.getInt(newAddPrivacyLevelColumn));
            }
            return (PrivacyEntry) marsRecord;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
