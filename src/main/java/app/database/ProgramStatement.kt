/*
 * Adapts an Android SQLiteProgram to the androidx SupportSQLiteProgram interface by forwarding
 * each bind, clearBindings and close call unchanged to the wrapped program. Indices and values
 * pass straight through, so SQLite's 1-based parameter numbering applies. The class is open and
 * exposes the delegate as program, so subclasses can reach the underlying program directly.
 */
package app.database

import android.database.sqlite.SQLiteProgram

import androidx.sqlite.db.SupportSQLiteProgram

/**
 * A simple SupportSQLiteProgram implementation, uses a SQLiteProgram to do the binds.
 */
open class ProgramStatement(delegate: SQLiteProgram) : SupportSQLiteProgram {

    val program: SQLiteProgram = delegate

    override fun bindNull(index: Int) {
        program.bindNull(index)
    }

    override fun bindLong(index: Int, value: Long) {
        program.bindLong(index, value)
    }

    override fun bindDouble(index: Int, value: Double) {
        program.bindDouble(index, value)
    }

    override fun bindString(index: Int, value: String) {
        program.bindString(index, value)
    }

    override fun bindBlob(index: Int, value: ByteArray) {
        program.bindBlob(index, value)
    }

    override fun clearBindings() {
        program.clearBindings()
    }

    override fun close() {
        // Closing the wrapper closes the delegate too, so the wrapper owns the program's lifetime
        // and should not be used after this call.
        program.close()
    }
}
