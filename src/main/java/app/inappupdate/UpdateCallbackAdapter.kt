/*
 * Adapts four-argument callbacks to two unrelated jobs: opening the in-app update screen after an
 * update check, and creating an SQLite cursor whose query gets its arguments from a support query.
 * For the update check, the arguments arrive as an availability flag, a number, a string and
 * optional update info.
 */
package app.inappupdate

import inappupdate.InAppUpdatePrefs
import android.content.Intent
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry
import com.pelsavio.tmmssuite.inappupdate.InAppUpdateHandlingActivity

import app.background.RemoteConfigManager2
import androidx.sqlite.db.SupportSQLiteQuery
import app.database.ProgramStatement
import O9.StringUtils3

import kotlin.jvm.functions.Function4

/**
 * kind picks the role: 0 handles an update check and needs target to be a TmmsSuiteComMainEntry;
 * any other value builds a cursor and needs target to be a SupportSQLiteQuery.
 */
internal class UpdateCallbackAdapter(@JvmField val target: Any?, @JvmField val kind: Int) : Function4<Any?, Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        when (kind) {
            0 -> {
                // The second and third arguments are cast but unused; the casts still throw
                // ClassCastException if the caller passes other types.
                val isUpdateAvailable = p1 as Boolean
                (p2 as Number).toInt()
                p3 as String?
                val info = p4 as AppUpdateInfo?
                if (isUpdateAvailable) {
                    // The update type is recomputed from the remote version list and the stored
                    // latest Play version, using the same mapping as the notification; with no
                    // stored version, 0 is used and matches any listed version containing the
                    // digit 0.
                    val cloudVersionsConfig = RemoteConfigManager2.getValue("in_app_update_versions")
                    val versionStatus = InAppUpdateHelper.getVersionStatus(cloudVersionsConfig, InAppUpdatePrefs.prefs.getInt("latest_available_play_version", 0))

                    val intent = Intent(target as TmmsSuiteComMainEntry, InAppUpdateHandlingActivity::class.java)
                    intent.putExtra("update_type", StringUtils3.toUpdateType(versionStatus))
                    target.startActivity(intent)
                }
                // Returns Unit whether or not the screen opened; a false flag does nothing.
                return Unit
            }
            else -> {
                // Cursor branch: the database argument is cast and ignored; bindTo writes the
                // support query's arguments into the platform SQLiteQuery before the cursor is
                // built, so the cursor runs with those bindings.
                p1 as SQLiteDatabase?
                val driver = p2 as SQLiteCursorDriver?
                val editTable = p3 as String?
                val query = p4 as SQLiteQuery
                (target as SupportSQLiteQuery).bindTo(ProgramStatement(query))
                return SQLiteCursor(driver, editTable, query)
            }
        }
    }
}
