/*
 * Room insertion adapter that serves five tables from one class, with tableId choosing both the
 * SQL that createQuery returns and the way bind copies an entity's fields into it. Room compiles
 * the statement from createQuery and then calls bind for each entity, so each case in bind must
 * fill the placeholders in the same order as the column list of the matching case in createQuery.
 * Every statement is INSERT OR REPLACE, so inserting a row whose key already exists overwrites
 * that row instead of failing.
 */
package app.store;

import app.scandata.LocalScanRecord;
import app.scandata.TaskKeyRecord;
import wtpentity.CacheEntry;
import wifihistory.WifiHistoryRecord;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class HistoryInsertAdapter extends EntityInsertionAdapter {
    // selects the table this adapter inserts into
    public final int tableId;

    /**
     * tableId is fixed at construction; values 0 to 3 pick a specific table, and any other value
     * falls through to the default branch in both switches.
     */
    public HistoryInsertAdapter(RoomDatabase database, int tableId) {
        super(database);
        this.tableId = tableId;
    }

    /**
     * The object passed in must be the entity type of the selected table, since each branch casts
     * without checking; a mismatch throws ClassCastException before anything is bound.
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object o) {
        switch (tableId) {
            case 0:
                // Notification history uses 16 placeholders. Nullable strings get bindNull rather
                // than bindString, and the boolean fields are stored as 1 for true and 0 for
                // false, e.g. titleRaw true binds 1 at index 5.
                PatternHolder record = (PatternHolder) o;
                statement.bindLong(1, record.notificationId);
                if (record.notiIcon == null) {
                    statement.bindNull(2);
                }
                else {
                    statement.bindString(2, record.notiIcon);
                }
                if (record.notiTitle == null) {
                    statement.bindNull(3);
                }
                else {
                    statement.bindString(3, record.notiTitle);
                }
                if (record.notiContent == null) {
                    statement.bindNull(4);
                }
                else {
                    statement.bindString(4, record.notiContent);
                }
                statement.bindLong(5, record.titleRaw ? 1 : 0);
                statement.bindLong(6, record.contentRaw ? 1 : 0);
                statement.bindLong(7, record.needConcatTitle ? 1 : 0);
                statement.bindLong(8, record.needConcatContent ? 1 : 0);
                if (record.titleConcatJson == null) {
                    statement.bindNull(9);
                }
                else {
                    statement.bindString(9, record.titleConcatJson);
                }
                if (record.contentConcatJson == null) {
                    statement.bindNull(10);
                }
                else {
                    statement.bindString(10, record.contentConcatJson);
                }
                if (record.intentUri == null) {
                    statement.bindNull(11);
                }
                else {
                    statement.bindString(11, record.intentUri);
                }
                // intentType, category and date are bound as plain integers; the field intentUri
                // fills the column spelled intentURI.
                statement.bindLong(12, record.intentType);
                statement.bindLong(13, record.unread ? 1 : 0);
                statement.bindLong(14, record.clickable ? 1 : 0);
                statement.bindLong(15, record.category);
                statement.bindLong(16, record.date);
                return;
            case 1:
                // Wifi history: the id string fills the _id column, and the three check results
                // plus checkDate are bound as integers.
                WifiHistoryRecord record2 = (WifiHistoryRecord) o;
                if (record2.id == null) {
                    statement.bindNull(1);
                }
                else {
                    statement.bindString(1, record2.id);
                }
                if (record2.wifiSsid == null) {
                    statement.bindNull(2);
                }
                else {
                    statement.bindString(2, record2.wifiSsid);
                }
                statement.bindLong(3, record2.wifiSuspicious);
                statement.bindLong(4, record2.wifiPassword);
                statement.bindLong(5, record2.wifiIssues);
                statement.bindLong(6, record2.checkDate);
                return;
            case 2:
                // TrustedWifi rows: id, bssid and name may be null and are then bound as SQL NULL;
                // dateCreated is bound as a number.
                CacheEntry record5 = (CacheEntry) o;
                if (record5.id == null) {
                    statement.bindNull(1);
                }
                else {
                    statement.bindString(1, record5.id);
                }
                if (record5.bssid == null) {
                    statement.bindNull(2);
                }
                else {
                    statement.bindString(2, record5.bssid);
                }
                if (record5.name == null) {
                    statement.bindNull(3);
                }
                else {
                    statement.bindString(3, record5.name);
                }
                statement.bindLong(4, record5.dateCreated);
                return;
            case 3:
                // Local scan results: the package name is column 1, isMalware is bound as an
                // integer, and malwareName and patternVersionCode may be null.
                LocalScanRecord record3 = (LocalScanRecord) o;
                if (record3.packageName == null) {
                    statement.bindNull(1);
                }
                else {
                    statement.bindString(1, record3.packageName);
                }
                statement.bindLong(2, record3.versionCode);
                statement.bindLong(3, record3.fileSize);
                statement.bindLong(4, record3.lastModified);
                statement.bindLong(5, record3.isMalware);
                if (record3.malwareName == null) {
                    statement.bindNull(6);
                }
                else {
                    statement.bindString(6, record3.malwareName);
                }
                if (record3.patternVersionCode == null) {
                    statement.bindNull(7);
                }
                else {
                    statement.bindString(7, record3.patternVersionCode);
                }
                statement.bindLong(8, record3.scannedTime);
                return;
            default:
                // Task key rows bind name and taskKey with bindString directly and have no null
                // branch, so records reaching this case are expected to carry both values.
                TaskKeyRecord record4 = (TaskKeyRecord) o;
                statement.bindString(1, record4.name);
                statement.bindLong(2, record4.versionCode);
                statement.bindLong(3, record4.fileSize);
                statement.bindLong(4, record4.lastModified);
                statement.bindString(5, record4.taskKey);
                return;
        }
    }

    /**
     * The placeholder count of each query equals the number of bind calls in the matching case,
     * e.g. 16 for notification_history and 5 for mars_sdk_task_key.
     */
    @Override
    public final String createQuery() {
        switch (tableId) {
            case 0:
                return "INSERT OR REPLACE INTO `notification_history` (`notificationId`,`notiIcon`,`notiTitle`,`notiContent`,`titleRaw`,`contentRaw`,`needConcatTitle`,`needConcatContent`,`titleConcatJson`,`contentConcatJson`,`intentURI`,`intentType`,`unread`,`clickable`,`category`,`date`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 1:
                return "INSERT OR REPLACE INTO `wifi_history` (`_id`,`WifiSSID`,`WifiSuspicious`,`WifiPassword`,`WifiIssues`,`CheckDate`) VALUES (?,?,?,?,?,?)";
            case 2:
                return "INSERT OR REPLACE INTO `TrustedWifi` (`_id`,`Bssid`,`Name`,`DateCreated`) VALUES (?,?,?,?)";
            case 3:
                return "INSERT OR REPLACE INTO `local_scan_returns` (`package_name`,`version_code`,`file_size`,`last_modified`,`is_malware`,`malware_name`,`pattern_version_code`,`scanned_time`) VALUES (?,?,?,?,?,?,?,?)";
            default:
                return "INSERT OR REPLACE INTO `mars_sdk_task_key` (`name`,`version_code`,`file_size`,`last_modified`,`task_key`) VALUES (?,?,?,?,?)";
        }
    }
}
