/*
 * Rewrites the stored media URLs of the user's own media messages while the database moves between
 * versions. migrate changes no schema; it queues the work on MsgDataBase.databaseWriteExecutor, so
 * the rows are updated after migrate returns. Each selected URL is passed to FileCopyAsyncTask,
 * and its listener writes the result back as a file URL.
 */
package com.pelsavio.landedor_sdk.database

import android.util.Log
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.pelsavio.landedor_sdk.task.CopyTaskListener
import com.pelsavio.landedor_sdk.task.FileCopyAsyncTask

class MediaUrlMigration(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
    override fun migrate(database: SupportSQLiteDatabase) {
        Log.d(TAG, "start migration: v1 -> v2")
        MsgDataBase.databaseWriteExecutor.execute {
            val msgDao = MsgDataBase.INSTANCE!!.MsgDao()
            for (msg in msgDao.getSelfMediaMsg()) {
                val type = msg.messageType
                // type 3 keeps its media in imageUrl, the other self media type in videoUrl
                val url = if (type == 3) msg.imageUrl else msg.videoUrl
                if (url!!.startsWith("content")) {
                    break
                }
                val copyTaskListener = CopyTaskListener { context_, result ->
                    val r = "file://$result"
                    if (type == 3) {
                        msg.imageUrl = r
                    } else {
                        msg.videoUrl = r
                    }
                    // The adapter's INSERT OR REPLACE means a message with the same key overwrites
                    // its earlier row instead of adding a second one.
                    msgDao.insert(msg)
                }
                FileCopyAsyncTask(MsgDataBase.mContext, copyTaskListener).execute(url, TAG)
            }
        }
    }

    companion object {
        private const val TAG = "DB_Migration"
    }
}
