/*
 * Content provider that exposes the VPN connection state at the vpnstate path of the
 * com.pelsavio.tmmspersonal.provider.vpn authority. Each query first writes a new ToggleState from
 * VpnUtil.isVpnConnected through the DAO's insert adapter in a transaction. It then returns a
 * cursor over every vpn_state row and reports the state to the tracker. insert, delete and update
 * change nothing, and getType and query throw IllegalArgumentException for any other URI.
 */
package com.pelsavio.tmmssuite.consumer.vpn.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import androidx.room.RoomSQLiteQuery
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import app.usage.db.DataFetcher
import app.callbacks2.VpnUtil
import app.settings2.ToggleState

class VpnStateProvider : ContentProvider() {

    override fun getType(uri: Uri): String? {
        when (uriMatcher.match(uri)) {
            SINGLE -> return "vnd.android.cursor.item/vnd.tmms.vpnState"
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    override fun onCreate(): Boolean {
        // Only the vpnstate path maps to SINGLE. Every other URI gets NO_MATCH.
        uriMatcher.addURI("com.pelsavio.tmmspersonal.provider.vpn", "vpnstate", SINGLE)
        return false
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        var db: VpnDataBase
        val cursor: Cursor?
        when (uriMatcher.match(uri)) {
            SINGLE -> {
                db = VpnDataBase.scope.value as VpnDataBase
                val vpnDao = db.getVpnDao()
                // Write failures are printed and swallowed, so the query still returns whatever
                // rows are already stored.
                try{
                    vpnDao?.let{
                        val connected = VpnUtil.isVpnConnected()
                        val state = ToggleState()
                        state.enabled = connected
                        val database = it.database as VpnDataBase_Impl
                        database.assertNotSuspendingTransaction()
                        // The transaction is always closed in finally. Without
                        // setTransactionSuccessful, a failed insert is rolled back.
                        database.beginTransaction()
                        try {
                            (it.insertAdapter as DataFetcher).insert(state)
                            database.setTransactionSuccessful()
                        } finally {
                            database.endTransaction()
                        }
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }

                db =
                    VpnDataBase.scope.value as VpnDataBase
                // The database and DAO are fetched again for the read. The SELECT takes the whole
                // table, so projection, selection, selectionArgs and sortOrder are not used.
                cursor = db.getVpnDao()?.let {
                    (it.database as VpnDataBase_Impl).query(RoomSQLiteQuery.acquire("SELECT * FROM vpn_state", 0))
                }
                // isVpnConnected is called again here, so the tracked value is a second reading
                // and can differ from the one just written.
                FireBaseTracker.getInstance(context).trackVpnStateQuery(VpnUtil.isVpnConnected())
            }
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // Writes from clients are not supported. insert returns null, and delete and update report
        // zero rows.
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    companion object {
        @JvmField
        val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

        /**
         * Match code returned for the vpnstate URI and checked by getType and query.
         */
        private const val SINGLE = 1
    }
}
