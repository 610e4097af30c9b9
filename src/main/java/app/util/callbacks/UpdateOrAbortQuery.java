/*
 * Builds a Room shared statement whose SQL is an UPDATE OR ABORT on one of two tables, chosen by
 * the index passed at construction. The placeholders bind the SET values first, then the WHERE key
 * columns.
 */
package app.util.callbacks;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * UPDATE OR ABORT statement; tableIndex selects the table
 */
public final class UpdateOrAbortQuery extends SharedSQLiteStatement {

    /**
     * Fixed at construction; 0 selects the scan-result table and any other value selects the
     * task-key table.
     */
    public final int tableIndex;

    /**
     * Constructor for query
     *
     * @param database,   RoomDatabase
     * @param tableIndex, int
     */
    public UpdateOrAbortQuery(RoomDatabase database, int tableIndex) {
        super(database);
        this.tableIndex = tableIndex;
    }

    @Override
    public final String createQuery() {
        switch (tableIndex) {
            // Twelve placeholders: eight SET values, then the four key columns of the WHERE
            // clause.
            case 0:
                return "UPDATE OR ABORT `local_scan_returns` SET `package_name` = ?,`version_code` = ?,`file_size` = ?,`last_modified` = ?,`is_malware` = ?,`malware_name` = ?,`pattern_version_code` = ?,`scanned_time` = ? WHERE `package_name` = ? AND `version_code` = ? AND `file_size` = ? AND `last_modified` = ?";
            // Any index other than 0 lands here, for example 1 or -1. It binds nine values: five
            // SET values, then four WHERE values.
            default:
                return "UPDATE OR ABORT `mars_sdk_task_key` SET `name` = ?,`version_code` = ?,`file_size` = ?,`last_modified` = ?,`task_key` = ? WHERE `name` = ? AND `version_code` = ? AND `file_size` = ? AND `last_modified` = ?";
        }
    }
}
