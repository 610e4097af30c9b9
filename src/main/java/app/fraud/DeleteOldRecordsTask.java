package app.fraud;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.usage.db.DeleteUsageStatement;

import com.pelsavio.tmmssuite.wtp.database.WtpDataBase;

/**
 * Kind 0 deletes the web-guard history entries created before cutoffMillis. Nothing is deleted
 * while the web-guard database has not been opened.
 */
public final class DeleteOldRecordsTask implements Runnable {

    public final app.wtpimpl.WtpDataStore repository;
    public final long cutoffMillis;
    public final int kind;

    public DeleteOldRecordsTask(app.wtpimpl.WtpDataStore repository, long cutoffMillis, int kind) {
        this.repository = repository;
        this.cutoffMillis = cutoffMillis;
        this.kind = kind;
    }

    @Override
    public void run() {
        WtpDataBase db = WtpDataBase.instance;
        if (db == null) {
            return;
        }
        // Statement 26: DELETE FROM WtpHistory WHERE DateCreated <?
        DeleteUsageStatement delete = new DeleteUsageStatement(db, 26);
        SupportSQLiteStatement statement = delete.acquire();
        statement.bindLong(1, cutoffMillis);
        db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            delete.release(statement);
        }
    }
}
