package app.scan.apps;

import android.database.Cursor;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

import app.usage.db.AppEntryDao;
import scanentry.UnknownAppEntry;

/**
 * One class under two uses; each constructor fills only its own slots. The mars_unknown_app DAO
 * of MarsDataBase: the database, its insert adapter (appEntryDao, used by UnknownAppUpsert) and the
 * delete-by-PackageName statement (unknownAppQuery, used by DeleteUnknownTask); getAll reads the
 * table for BillingThreatLoader. The view binding of
 * the fingerprint lock screen (AppLockScreenFingerprintView): its root, button, detail and title.
 */
public class PromptInfo {
    public RoomDatabase database;
    public AppEntryDao appEntryDao;
    public CleanupQuery unknownAppQuery;

    public RelativeLayout view;
    public Button button;
    public TextView detail;
    public TextView title;

    public PromptInfo(RoomDatabase database) {
        this.database = database;
        this.appEntryDao = new AppEntryDao(database, AppEntryDao.KIND_UNKNOWN);
        this.unknownAppQuery = new CleanupQuery(database, 1);
    }

    public PromptInfo(RelativeLayout view, Button button, TextView detail, TextView title) {
        this.view = view;
        this.button = button;
        this.detail = detail;
        this.title = title;
    }

    /** Every row of mars_unknown_app, in cursor order. Must not run in a suspending transaction. */
    public List<UnknownAppEntry> getAll() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM mars_unknown_app", 0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            int id = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int packageName = CursorUtil.getColumnIndexOrThrow(cursor, "PackageName");
            int isUnknown = CursorUtil.getColumnIndexOrThrow(cursor, "isUnkown");
            int isEverTrust = CursorUtil.getColumnIndexOrThrow(cursor, "isEverTrust");
            List<UnknownAppEntry> rows = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                rows.add(new UnknownAppEntry(cursor.getInt(isUnknown), cursor.getInt(isEverTrust),
                        cursor.isNull(id) ? null : cursor.getString(id),
                        cursor.isNull(packageName) ? null : cursor.getString(packageName)));
            }
            return rows;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
