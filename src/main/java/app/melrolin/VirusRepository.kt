/*
 * Wraps DetectionManager calls on detected VirusEntry rows: listing them, counting fake-ad alerts,
 * deleting by package or by type, and inserting. Each call catches SQLiteException and
 * IllegalStateException, prints the stack trace and returns its default instead: an empty list, 0,
 * or no change. removeEntryAsync chooses the thread, sending main-thread deletes to an IO
 * coroutine.
 */
package app.melrolin

import android.database.sqlite.SQLiteException
import android.os.Looper
import app.log.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import scanentry.VirusEntry
import tls.platform.AppScope
import java.util.UUID
import java.util.concurrent.Executors

class VirusRepository(val dao: DetectionManager) {

    fun getAllEntries(): List<VirusEntry> {
        var apps = emptyList<VirusEntry>()
        try {
            apps = dao.getAllDetected()
        } catch(e: SQLiteException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        return apps!!
    }

    /**
     * Matches virusInfo as a case-insensitive substring; entries with null virusInfo are skipped,
     * and a failed query returns 0.
     */
    fun countFakeAdAlerts(): Int {
        var count = 0
        try {
            val virusEntries = dao.getAllDetected()
            for (v in virusEntries) {
                val virusInfo = v.virusInfo
                if (virusInfo != null) {
                    val contains = virusInfo.contains(
                      "AndroidOS_FakeAdAlertCleaner", true
                    )
                    if (contains) ++count
                }
            }
        } catch (e: SQLiteException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        return count
    }

    fun removeEntry(pkgName: String?) {
        try {
            // A null or empty name skips the DAO call.
            if (pkgName?.isEmpty() == false) {
                dao.deleteByPackage(pkgName)
            }
        } catch (e: SQLiteException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        return
    }

    fun removeEntrySync(uid: String?) {
        // Uses the same guard as removeEntry; the value is passed to deleteByType.
        if (uid?.isEmpty() == false) {
            try {
                dao.deleteByType(uid)
            } catch (e: SQLiteException) {
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
        return
    }

    fun removeEntryAsync(s: String?) {
        // Off the main thread the delete runs inline; on it, the work moves to Dispatchers.IO in
        // AppScope, so the caller returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
          AppScope.get().launch(Dispatchers.IO) { removeEntrySync(s) }
        } else {
            removeEntrySync(s)
        }
        return
    }

    fun saveEntry(
      type: Int,
      uuid: String,
      pkgName: String,
      typeName: String,
      pkgVersion: String
    ) {
        val dao = dao
        try {
            // An empty package name returns early, before any lookup or insert.
            if (pkgName.isEmpty()) return
            var entry: VirusEntry?
            val xEntry = dao.findByPackage(pkgName)
            entry = if (xEntry == null) {
                val id = UUID.randomUUID().toString()
                VirusEntry(id, uuid, type, pkgName, typeName, pkgVersion)
            } else {
                VirusEntry(xEntry.id, uuid, type, pkgName, typeName, pkgVersion)
            }

            dao.insertDetected(entry)
            Logger2.info(TAG,
              "insert new entry:" + java.lang.String.valueOf(dao.countDetected())
            )

        } catch (e: SQLiteException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        return
    }


    companion object {
        @JvmField
        val lock = Any()
        const val TAG = "VirusRepository"
        @JvmField
        val pool = Executors.newFixedThreadPool(4)
        @JvmField
        var instance: VirusRepository? = null
    }
}
