/*
 * Provides the Room insert adapter for the two app tables, where kind picks the table and entity
 * type. createQuery gives the INSERT OR REPLACE statement for that table. bind writes the entity's
 * fields into its placeholders in column order. A null text field is bound as SQL NULL.
 */
package app.usage.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import scanentry.BillingAppEntry;
import scanentry.UnknownAppEntry;

/**
 * The insert adapter of the two mars app tables: kind 0 writes a BillingAppEntry to
 * mars_billing_app, kind 1 an UnknownAppEntry to mars_unknown_app. A row with the same _id is
 * replaced.
 */
public final class AppEntryDao extends EntityInsertionAdapter<Object> {
    public static final int KIND_BILLING = 0;
    public static final int KIND_UNKNOWN = 1;

    /**
     * Fixed when the adapter is built; any value other than KIND_BILLING takes the unknown-app
     * path.
     */
    public final int kind;

    public AppEntryDao(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public String createQuery() {
        // Both statements use OR REPLACE, so writing an entry whose _id exists deletes the old row
        // and inserts the new one.
        return kind == KIND_BILLING
                ? "INSERT OR REPLACE INTO `mars_billing_app` (`_id`,`PackageName`,`isBilling`) VALUES (?,?,?)"
                : "INSERT OR REPLACE INTO `mars_unknown_app` (`_id`,`PackageName`,`isUnkown`,`isEverTrust`) VALUES (?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, Object entity) {
        // The entity is cast to the class that matches kind; passing the other entry type throws
        // ClassCastException.
        if (kind == KIND_BILLING) {
            BillingAppEntry entry = (BillingAppEntry) entity;
            bindText(statement, 1, entry.id);
            bindText(statement, 2, entry.packageName);
            statement.bindLong(3, entry.isBilling);
        } else {
            UnknownAppEntry entry = (UnknownAppEntry) entity;
            bindText(statement, 1, entry.id);
            bindText(statement, 2, entry.packageName);
            statement.bindLong(3, entry.isUnknown);
            statement.bindLong(4, entry.isEverTrust);
        }
    }

    /**
     * Binds null as SQL NULL and other strings as text, so text fields may be null.
     */
    private static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
