/*
 * Binds a MsgEntry's fields to a prepared insert so that MsgDao_Impl.insert can write one row. The
 * statement uses INSERT OR REPLACE, so a row that conflicts on a key replaces the existing one
 * instead of failing. bind fills placeholders 1 to 11 in the same order as the column list.
 */
package com.pelsavio.landedor_sdk.database

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

internal class MsgEntryInsertionAdapter(
  device: MsgDao_Impl,
  db: RoomDatabase
) : EntityInsertionAdapter<MsgEntry>(db) {
  public override fun createQuery(): String =
      "INSERT OR REPLACE INTO `msg_table` (`_id`,`token`,`sequence`,`messageType`,`messageText`,`imageUrl`,`videoUrl`,`mDate`,`stopremote`,`isSent`,`state`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Nullable text and date fields bind SQL NULL when absent, while messageType and isSent are
   * always bound as integers. Moving a column in the SQL requires moving its index here to match.
   */
  public override fun bind(statement: SupportSQLiteStatement, entity: MsgEntry) {
    val _id: String? = entity.getId()
    if (_id == null) {
      statement.bindNull(1)
    } else {
      statement.bindString(1, _id)
    }
    val _token: String? = entity.getToken()
    if (_token == null) {
      statement.bindNull(2)
    } else {
      statement.bindString(2, _token)
    }
    val _sequence: String? = entity.getSequence()
    if (_sequence == null) {
      statement.bindNull(3)
    } else {
      statement.bindString(3, _sequence)
    }
    val _tmpMessageType: Int = entity.getMessageType()
    statement.bindLong(4, _tmpMessageType.toLong())
    val _messageText: String? = entity.getMessageText()
    if (_messageText == null) {
      statement.bindNull(5)
    } else {
      statement.bindString(5, _messageText)
    }
    val _imageUrl: String? = entity.getImageUrl()
    if (_imageUrl == null) {
      statement.bindNull(6)
    } else {
      statement.bindString(6, _imageUrl)
    }
    val _videoUrl: String? = entity.getVideoUrl()
    if (_videoUrl == null) {
      statement.bindNull(7)
    } else {
      statement.bindString(7, _videoUrl)
    }
    val _date: Long? = entity.getDate()
    if (_date == null) {
      statement.bindNull(8)
    } else {
      statement.bindLong(8, _date)
    }
    // Booleans are stored as 1 or 0, and the DAO's readers turn any nonzero value back into true.
    val _tmpStopremote: Int = if (entity.isStopremote()) 1 else 0
    statement.bindLong(9, _tmpStopremote.toLong())
    val _tmpIsSent: Int = entity.getIsSent()
    statement.bindLong(10, _tmpIsSent.toLong())
    val _tmpState: Int = if (entity.getState()) 1 else 0
    statement.bindLong(11, _tmpState.toLong())
  }
}
