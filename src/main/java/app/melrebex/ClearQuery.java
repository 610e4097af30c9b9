/*
 * Gives Room one fixed SQL statement, chosen by the integer passed at construction, for
 * SharedSQLiteStatement to compile and reuse. Kinds 0 to 21 each map to their own statement; any
 * other value, negatives included, falls to the TrustedWifi-by-Bssid delete. Callers bind each ?
 * in order, starting at index 1, before executing.
 */
package app.melrebex;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * Stays fixed for the instance's life because the compiled statement is cached against this one
 * query.
 */
public final class ClearQuery extends SharedSQLiteStatement { public final int queryKind;

    public ClearQuery(RoomDatabase database, int kind) {
        super(database);
        queryKind = kind;
    }

    @Override
    public final String createQuery() {
        switch (queryKind) {
            case 0:
                return "DELETE FROM TMUpdateLog where _id = ?";
            case 1:
                return "DELETE FROM detected";
            case 2:
                return "DELETE FROM detected where malwarePackageName = ?";
            case 3:
                return "DELETE FROM detected where _id = ?";
            case 4:
                return "DELETE FROM EvriVoHistory";
            case 5:
                return "DELETE FROM EvriVoHistory where CheckDate < ?";
            case 6:
                return "DELETE FROM EvriVoApprovedApp";
            case 7:
                return "DELETE FROM EvriVoApprovedApp where ApprovedDate < ?";
            case 8:
                return "DELETE FROM EvriVoApprovedApp where PackageName = ?";
            case 9:
                return "UPDATE CallHistory SET Type = ? WHERE URI = ?";
            case 10:
                return "UPDATE CallHistory SET Date = ? WHERE URI = ?";
            case 11:
                return "UPDATE CallHistory SET Purged = 1";
            case 12:
                return "UPDATE CallHistory SET Purged = 1 WHERE URI = ?";
            case 13:
                return "DELETE FROM CallHistory WHERE URI = ?";
            case 14:
                return "DELETE FROM CallHistory WHERE Date <?";
            case 15:
                // Keeps the newest N rows by Date, with N bound at index 1: binding 100 with 150
                // rows deletes the 50 oldest. Rows sharing a URI with a kept row are kept too.
                return "DELETE FROM CallHistory WHERE URI NOT IN (SELECT URI FROM CallHistory ORDER BY Date DESC LIMIT ? )";
            case 16:
                return "DELETE FROM notification_history WHERE notificationId = ?";
            case 17:
                return "UPDATE notification_history SET unread = ? where notificationId = ?";
            case 18:
                // Binds unread at index 1, clickable at 2 and notificationId at 3.
                return "UPDATE notification_history SET unread = ?, clickable = ? where notificationId = ?";
            case 19:
                return "DELETE FROM wifi_history";
            case 20:
                return "DELETE FROM wifi_history where CheckDate < ?";
            case 21:
                return "DELETE FROM TrustedWifi";
            default:
                return "DELETE FROM TrustedWifi WHERE Bssid = ?";
        }
    }
}
