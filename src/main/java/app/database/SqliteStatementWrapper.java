package app.database;

import android.database.sqlite.SQLiteStatement;

import app.sqlite.WritableStatement;

public final class SqliteStatementWrapper extends ProgramStatement implements WritableStatement {

    public final SQLiteStatement statement;

    public SqliteStatementWrapper(
        SQLiteStatement statement
    ) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public int executeUpdate() {
        return this.statement.executeUpdateDelete();
    }

    @Override
    public long executeInsert() {
        return this.statement.executeInsert();
    }
}
