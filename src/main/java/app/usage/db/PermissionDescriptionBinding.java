package app.usage.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;

/**
 * One holder class under several uses; each caller fills only its own slots:
 * the views of the permission_description layout, the product and license info of an MPA
 * feedback, and the DAO of the social_usage table (database, insert adapter, delete statement).
 */
public final class PermissionDescriptionBinding {
    public final int kind;

    // permission_description layout
    public Object actionButton;
    public Object itemsContainer;
    public Object headerText;

    // MPA feedback info
    public Object productInfo;
    public Object licenseInfo;
    public Object adapter;

    // social_usage DAO
    public RoomDatabase database;
    public Object insertAdapter;
    public Object deleteStatement;

    public PermissionDescriptionBinding(int kind) {
        this.kind = kind;
    }

    /** The feedback's product info, under the name the MPA config builder uses. */
    public Object getFeedbackInfo() {
        return productInfo;
    }

    public void setFeedbackInfo(Object info) {
        productInfo = info;
    }

    /** The feedback's license info, under the name the MPA config builder uses. */
    public Object getWrapper() {
        return licenseInfo;
    }

    public void setWrapper(Object info) {
        licenseInfo = info;
    }

    /** The social_usage rows whose ScanTime lies between start and end, both included. */
    public ArrayList<UsageRecord> getRecordsBetween(long start, long end) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * from social_usage where ScanTime between ? and ?", 2);
        statement.bindLong(1, start);
        statement.bindLong(2, end);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            int id = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int scanCount = CursorUtil.getColumnIndexOrThrow(cursor, "ScanCount");
            int concerns = CursorUtil.getColumnIndexOrThrow(cursor, "Concerns");
            int fixed = CursorUtil.getColumnIndexOrThrow(cursor, "Fixed");
            int scanTime = CursorUtil.getColumnIndexOrThrow(cursor, "ScanTime");
            ArrayList<UsageRecord> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                UsageRecord record = new UsageRecord();
                record.recordId = cursor.isNull(id) ? null : cursor.getString(id);
                record.primaryValue = cursor.getInt(scanCount);
                record.secondaryValue = cursor.getInt(concerns);
                record.tertiaryValue = cursor.getInt(fixed);
                record.timestamp = cursor.getLong(scanTime);
                result.add(record);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }
}
