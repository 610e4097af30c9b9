/*
 * Adapts an Android SQLiteStatement to the SupportSQLiteStatement interface: each execute and
 * simple-query method forwards straight to the wrapped statement and returns its result unchanged.
 */
package app.database;

import android.database.sqlite.SQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class SqliteStatementWrapper extends ProgramStatement implements SupportSQLiteStatement {

    public final SQLiteStatement statement;

    public SqliteStatementWrapper(
        SQLiteStatement statement
    ) {
        // The same statement also goes to ProgramStatement, so the superclass and the forwarding
        // methods below work on one compiled statement.
        super(statement);
        this.statement = statement;
    }

    @Override
    public void execute() {
        this.statement.execute();
    }

    @Override
    public int executeUpdateDelete() {
        return this.statement.executeUpdateDelete();
    }

    @Override
    public long executeInsert() {
        return this.statement.executeInsert();
    }

    @Override
    public long simpleQueryForLong() {
        return this.statement.simpleQueryForLong();
    }

    @Override
    public String simpleQueryForString() {
        return this.statement.simpleQueryForString();
    }
}
