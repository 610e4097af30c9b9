package wifi;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import app.melrebex.ClearQuery;
import app.store.HistoryInsertAdapter;
import wifihistory.WifiHistoryRecord;
import wtpentity.CacheEntry;

/**
 * Writes of the Wi-Fi database: trusted access points (TrustedWifi) and Wi-Fi check results
 * (wifi_history). keyStatement deletes the trusted access point bound to its one BSSID argument.
 */
public final class WifiDao {
    public final RoomDatabase database;
    public final SharedSQLiteStatement keyStatement;
    private final HistoryInsertAdapter historyInsert;
    private final HistoryInsertAdapter trustedInsert;

    public WifiDao(RoomDatabase database) {
        this.database = database;
        this.keyStatement = new ClearQuery(database, -1);
        this.historyInsert = new HistoryInsertAdapter(database, 1);
        this.trustedInsert = new HistoryInsertAdapter(database, 2);
    }

    /** Stores a trusted access point, replacing one with the same id. */
    public void saveEntry(CacheEntry entry) {
        insert(trustedInsert, entry);
    }

    /** Stores one Wi-Fi check result, replacing one with the same id. */
    public void saveWifiEntry(WifiHistoryRecord record) {
        insert(historyInsert, record);
    }

    private void insert(HistoryInsertAdapter adapter, Object row) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            adapter.insert(row);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
