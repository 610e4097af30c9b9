package androidx.room

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Shares one compiled statement between callers, and compiles extra statements whenever the shared
 * one is already in use.
 */
abstract class SharedSQLiteStatement(private val database: RoomDatabase) {
    private val lock: AtomicBoolean = AtomicBoolean(false)
    /**
     * The statement is compiled lazily, on the first acquire() that wins the flag, and not when
     * this object is built.
     */
    private val stmt: SupportSQLiteStatement by lazy { createNewStatement() }

    private fun createNewStatement(): SupportSQLiteStatement {
        val query = createQuery()
        return database.compileStatement(query)
    }

    abstract fun createQuery(): String

    open fun assertNotMainThread() {
        database.assertNotMainThread()
    }

    open fun acquire(): SupportSQLiteStatement {
        assertNotMainThread()
        // Only the caller that flips the flag from false to true gets the cached statement. A
        // concurrent caller gets a freshly compiled one instead of waiting.
        return if (lock.compareAndSet(false, true)) {
            stmt
        } else {
            createNewStatement()
        }
    }

    open fun release(statement: SupportSQLiteStatement) {
        // Passing back a freshly compiled statement leaves the flag set, so the flag is freed only
        // when the cached instance itself is returned.
        if (statement === stmt) {
            lock.set(false)
        }
    }
}
