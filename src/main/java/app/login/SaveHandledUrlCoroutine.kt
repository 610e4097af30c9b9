/*
 * Writes one handled-URL row keyed by the URL's Base64 form, with its status and the current time,
 * inside a database transaction. Any failure is printed rather than thrown.
 */
package app.login

import android.util.Base64
import app.text.CharsetHolder
import com.pelsavio.tmmssuite.feedback.HandledURLDatabase

fun saveHandledUrl(url: String, database: HandledURLDatabase, status: Int) {
    try {
        val encoded = String(Base64.encode(url.toByteArray(CharsetHolder.charset), 0), CharsetHolder.charset)
        val dao = database.getHandledUrlDao()
        // Only statuses 1 and 2 are accepted. Any other status throws, and the outer catch prints
        // the error, so nothing is written.
        val statusCode = when (status) {
            1 -> 1
            2 -> 2
            else -> throw NullPointerException()
        }
        val entity = HandledURLEntity(encoded, statusCode, System.currentTimeMillis())
        val db = dao.db
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        // endTransaction runs in finally, so if the insert throws, the transaction ends without
        // being marked successful.
        try {
            dao.insertionAdapter.insert(entity)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
