/*
 * One delegate class serves three Room databases. The kind, fixed in the constructor, selects the
 * schema version, which CREATE statements run and which tables are dropped. onOpen performs Room's
 * usual open steps itself: it sets the opened file on the RoomDatabase by reflection and then
 * starts the invalidation tracker.
 */
package delegates;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.lang.reflect.Field;

/**
 * The open delegate of three databases, picked by kind: 10 is EvriVoDataBase (evrivo.db, version 2:
 * EvriVoHistory and EvriVoApprovedApp), 12 is CallDataBase (call.db, version 1: CallHistory), 14 is
 * NotificationCenterDatabase (version 1: notification_history).
 */
public final class OpenDelegate extends RoomOpenHelper.Delegate {
    public static final int KIND_EVRIVO = 10;
    public static final int KIND_CALL = 12;
    public static final int KIND_NOTIFICATION = 14;

    /**
     * Each array holds the CREATE statements for one kind, run in order. IF NOT EXISTS makes
     * rerunning them harmless.
     */
    private static final String[] EVRIVO_TABLES = {
            "CREATE TABLE IF NOT EXISTS `EvriVoHistory` (`_id` TEXT NOT NULL, `PackageName` TEXT, `AppName` TEXT, `WifiStatus` INTEGER NOT NULL, `DeviceStatus` INTEGER NOT NULL, `AppStatus` INTEGER NOT NULL, `OverlayType` INTEGER NOT NULL, `CheckDate` INTEGER NOT NULL, PRIMARY KEY(`_id`))",
            "CREATE TABLE IF NOT EXISTS `EvriVoApprovedApp` (`_id` TEXT NOT NULL, `AppName` TEXT, `PackageName` TEXT, `ApprovedDate` INTEGER NOT NULL, PRIMARY KEY(`_id`))"
    };
    private static final String[] CALL_TABLES = {
            "CREATE TABLE IF NOT EXISTS `CallHistory` (`URI` TEXT NOT NULL, `Name` TEXT, `Number` TEXT, `State` TEXT, `Date` INTEGER NOT NULL, `Result` INTEGER NOT NULL, `DisplayTag` INTEGER NOT NULL, `Type` INTEGER NOT NULL, `Purged` INTEGER NOT NULL, PRIMARY KEY(`URI`))"
    };

    private static final String[] NOTIFICATION_TABLES = {
            "CREATE TABLE IF NOT EXISTS `notification_history` (`notificationId` INTEGER NOT NULL, `notiIcon` TEXT, `notiTitle` TEXT, `notiContent` TEXT, `titleRaw` INTEGER NOT NULL, `contentRaw` INTEGER NOT NULL, `needConcatTitle` INTEGER NOT NULL, `needConcatContent` INTEGER NOT NULL, `titleConcatJson` TEXT, `contentConcatJson` TEXT, `intentURI` TEXT, `intentType` INTEGER NOT NULL, `unread` INTEGER NOT NULL, `clickable` INTEGER NOT NULL, `category` INTEGER NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`notificationId`))"
    };

    private final RoomDatabase database;
    private final int kind;

    /**
     * The byte parameter only tells this overload apart from the boolean one; it forwards with the
     * same kind.
     */
    public OpenDelegate(RoomDatabase database, int kind, byte unused) {
        this(database, kind, false);
    }

    public OpenDelegate(RoomDatabase database, int kind, boolean unused) {
        // The super call must come first, so the version is chosen before the kind is checked.
        // Kind 10 gives version 2 and kinds 12 and 14 give 1, while an unknown kind such as 11
        // gets version 1 and then throws below.
        super(kind == KIND_EVRIVO ? 2 : 1);
        if (kind != KIND_EVRIVO && kind != KIND_CALL && kind != KIND_NOTIFICATION) {
            throw new IllegalArgumentException("unknown database kind " + kind);
        }
        this.database = database;
        this.kind = kind;
    }

    @Override
    public void createAllTables(@NonNull SupportSQLiteDatabase db) {
        // The constructor rejects every other kind, so the last branch here serves only kind 14.
        for (String sql : kind == KIND_EVRIVO ? EVRIVO_TABLES : kind == KIND_CALL ? CALL_TABLES : NOTIFICATION_TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
        if (kind == KIND_EVRIVO) {
            db.execSQL("DROP TABLE IF EXISTS `EvriVoHistory`");
            db.execSQL("DROP TABLE IF EXISTS `EvriVoApprovedApp`");
        } else if (kind == KIND_CALL) {
            db.execSQL("DROP TABLE IF EXISTS `CallHistory`");
        } else {
            // As in createAllTables, only kind 14 reaches this branch.
            db.execSQL("DROP TABLE IF EXISTS `notification_history`");
        }
    }

    @Override
    public void onCreate(@NonNull SupportSQLiteDatabase db) {
    }

    @Override
    public void onOpen(@NonNull SupportSQLiteDatabase db) {
        // What Room's generated onOpen does (as RoomOpenCallback.attach, kept here so these three
        // databases do not need the scan databases that class refers to): keep the opened file
        // (mDatabase is protected, so it is set by reflection) and start the invalidation tracker.
        try {
            // The field is looked up on every open. If it cannot be found or set, the error
            // becomes an IllegalStateException, so the open fails instead of leaving the database
            // without its file.
            Field field = RoomDatabase.class.getDeclaredField("mDatabase");
            field.setAccessible(true);
            field.set(database, db);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // This runs only after the field has been set, since any reflection failure above has
        // already thrown.
        database.getInvalidationTracker().internalInit$room_runtime_release(db);
    }
}
