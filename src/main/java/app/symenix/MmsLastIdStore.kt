package app.symenix

import android.net.Uri
import app.log.AppGlobals
import app.log.Logger2
import com.tencent.mmkv.MMKV

object MmsLastIdStore {
    private val store = MMKV.mmkvWithID("fraud_buster_mms_mmkv")
    private val lastIdKey = "mms_last_id"
    private val lastMidKey = "mms_last_mid"

    @Synchronized
    fun getLastMmsId(): Int {
        return store.getInt(lastIdKey, -1)
    }

    @Synchronized
    fun syncLastMmsId() {
        // Seeding happens only while no id is stored, so a saved value of 0 or more also blocks
        // it.
        if (getLastMmsId() != -1) {
            return
        }

        try {
            val ctx = AppGlobals.appContext ?: return
            val cursor = ctx.contentResolver.query(
                Uri.parse("content://mms/part"),
                null,
                null,
                null,
                "_id desc"
            )
            if (cursor == null) {
                return
            }

            if (cursor.moveToFirst()) {
                // A missing column gives index -1 and getString throws, and a non-numeric value
                // makes toInt throw. Both cases land in the catch below.
                val lastId = cursor.getString(cursor.getColumnIndex("_id"))
                val lastMid = cursor.getString(cursor.getColumnIndex("mid"))
                Logger2.info("_SymeNix", "last _id = " + lastId + ", last mid = " + lastMid + "")
                var id = 0
                // A null _id is stored as 0, and a null mid likewise stays 0.
                saveLastMmsId(if (lastId != null) lastId.toInt() else 0)
                if (lastMid != null) {
                    id = lastMid.toInt()
                }
                saveLastMmsMid(id)
            } else {
                // An empty table stores 0 for both, so the next call returns early instead of
                // querying again.
                saveLastMmsId(0)
                saveLastMmsMid(0)
            }
        } catch (e: Exception) {
            // Any exception resets both values to 0, including an id that was already saved just
            // above.
            saveLastMmsId(0)
            saveLastMmsMid(0)
            e.printStackTrace()
        }
    }

    @Synchronized
    fun saveLastMmsId(id: Int) {
        store.putInt(lastIdKey, id)
    }

    @Synchronized
    fun saveLastMmsMid(mid: Int) {
        store.putInt(lastMidKey, mid)
    }
}
