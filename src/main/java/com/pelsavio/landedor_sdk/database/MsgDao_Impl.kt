/*
 * Implements MsgDao's reads and writes on msg_table through the Room database passed in. Writes
 * use compiled statements that are set up once in init, borrowed with acquire and returned with
 * release. Each write runs inside a transaction that commits only if setTransactionSuccessful is
 * reached before endTransaction. Reads bind their arguments to a pooled RoomSQLiteQuery, find
 * column positions by name, and copy each row into a new MsgEntry, turning integer flags into
 * booleans. Cursors and queries are closed and released in finally blocks, so an exception while
 * reading still frees them.
 */
package com.pelsavio.landedor_sdk.database

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement

/**
 * One instance owns an insertion adapter and three reusable delete statements, all tied to the
 * __db passed in. Every method blocks the calling thread until its SQL finishes.
 */
@Suppress("UNCHECKED_CAST")
class MsgDao_Impl(
  private val __db: RoomDatabase
) : MsgDao {
  /**
   * Supplies the INSERT OR REPLACE text and the binding of all eleven columns used by insert.
   */
  private val __insertionAdapterOfMsgEntry: EntityInsertionAdapter<MsgEntry>

  /**
   * Shared so that repeated deleteAll calls reuse one compiled statement, borrowed with acquire
   * and handed back with release.
   */
  private val __preparedStmtOfDeleteAll: SharedSQLiteStatement

  private val __preparedStmtOfDeleteMsgByType: SharedSQLiteStatement

  /**
   * Its two placeholders are bound in deleteMsgByTypeId: position 1 is messageType and position 2
   * is _id.
   */
  private val __preparedStmtOfDeleteMsgByTypeId: SharedSQLiteStatement

  /**
   * Building these objects runs no SQL. Each createQuery text is used only once a method acquires
   * the statement.
   */
  init {
    this.__insertionAdapterOfMsgEntry = MsgEntryInsertionAdapter(this, __db)
    this.__preparedStmtOfDeleteAll = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "DELETE FROM msg_table"
        return _query
      }
    }
    this.__preparedStmtOfDeleteMsgByType = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "DELETE FROM msg_table where messageType = ?"
        return _query
      }
    }
    this.__preparedStmtOfDeleteMsgByTypeId = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "DELETE FROM msg_table where messageType = ? and _id = ?"
        return _query
      }
    }
  }

  /**
   * Wraps the adapter call in a transaction so the row is committed only if the insert does not
   * throw. An exception skips setTransactionSuccessful, and endTransaction then rolls back.
   */
  public override fun insert(msg: MsgEntry) {
    // Room check that throws if this blocking call is made from the context of a suspending
    // transaction, which this code cannot join.
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __insertionAdapterOfMsgEntry.insert(msg)
      __db.setTransactionSuccessful()
    } finally {
      // Sits in finally so the transaction is always closed, whether or not the insert succeeded.
      __db.endTransaction()
    }
  }

  /**
   * Removes every row in msg_table in one statement. The statement is acquired before the
   * transaction and released in finally after it ends, so it is returned to the shared holder even
   * when the delete throws.
   */
  public override fun deleteAll() {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAll.acquire()
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
      __preparedStmtOfDeleteAll.release(_stmt)
    }
  }

  /**
   * Deletes every row whose messageType equals the argument. The Int is bound as a long, so 5
   * becomes 5L and matches the integer column. Having no matching rows is not an error; nothing
   * changes.
   */
  public override fun deleteMsgByType(messageType: Int) {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteMsgByType.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, messageType.toLong())
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
      __preparedStmtOfDeleteMsgByType.release(_stmt)
    }
  }

  /**
   * Deletes rows that match both the type and the _id. When id is null it is bound as SQL NULL,
   * and `_id = NULL` is never true, so the call then deletes nothing and raises no error.
   */
  public override fun deleteMsgByTypeId(messageType: Int, id: String?) {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteMsgByTypeId.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, messageType.toLong())
    _argIndex = 2
    if (id == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, id)
    }
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
      __preparedStmtOfDeleteMsgByTypeId.release(_stmt)
    }
  }

  /**
   * Returns all messages oldest first by mDate. Rows whose mDate is NULL come before the rest,
   * because SQLite sorts NULL first in ascending order. An empty table gives an empty list.
   */
  public override fun getAllMsgs(): List<MsgEntry> {
    val _sql: String = "SELECT * from msg_table order by mDate ASC"
    // The 0 is the number of bind arguments, since this query has no placeholders.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    // run the query against the database
    val _cursor: Cursor = __db.query(_statement)
    try {
      // look up the column indices by column name
      val _cursorIndexOfId: Int = _cursor.getColumnIndexOrThrow("_id")
      val _cursorIndexOfToken: Int = _cursor.getColumnIndexOrThrow("token")
      val _cursorIndexOfSequence: Int = _cursor.getColumnIndexOrThrow("sequence")
      val _cursorIndexOfMessageType: Int = _cursor.getColumnIndexOrThrow("messageType")
      val _cursorIndexOfMessageText: Int = _cursor.getColumnIndexOrThrow("messageText")
      val _cursorIndexOfImageUrl: Int = _cursor.getColumnIndexOrThrow("imageUrl")
      val _cursorIndexOfVideoUrl: Int = _cursor.getColumnIndexOrThrow("videoUrl")
      val _cursorIndexOfDate: Int = _cursor.getColumnIndexOrThrow("mDate")
      val _cursorIndexOfStopremote: Int = _cursor.getColumnIndexOrThrow("stopremote")
      val _cursorIndexOfIsSent: Int = _cursor.getColumnIndexOrThrow("isSent")
      val _cursorIndexOfState: Int = _cursor.getColumnIndexOrThrow("state")
      // Presized to the row count so the list does not need to grow while it is filled.
      val _result: MutableList<MsgEntry> = ArrayList<MsgEntry>(_cursor.getCount())
      // The cursor starts before the first row, so moveToNext visits each row once and returns
      // false after the last.
      while (_cursor.moveToNext()) {
        val _item: MsgEntry = MsgEntry()
        val _tmpId: String?
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId)
        }
        _item.setId(_tmpId!!)
        val _tmpToken: String?
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken)
        }
        _item.setToken(_tmpToken)
        val _tmpSequence: String?
        if (_cursor.isNull(_cursorIndexOfSequence)) {
          _tmpSequence = null
        } else {
          _tmpSequence = _cursor.getString(_cursorIndexOfSequence)
        }
        _item.setSequence(_tmpSequence)
        val _tmpMessageType: Int
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType)
        _item.setMessageType(_tmpMessageType)
        val _tmpMessageText: String?
        if (_cursor.isNull(_cursorIndexOfMessageText)) {
          _tmpMessageText = null
        } else {
          _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText)
        }
        _item.setMessageText(_tmpMessageText)
        val _tmpImageUrl: String?
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl)
        }
        _item.setImageUrl(_tmpImageUrl)
        val _tmpVideoUrl: String?
        if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
          _tmpVideoUrl = null
        } else {
          _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl)
        }
        _item.setVideoUrl(_tmpVideoUrl)
        val _tmpDate: Long?
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null
        } else {
          // mDate stays a nullable Long, so a missing date remains null instead of becoming 0.
          _tmpDate = _cursor.getLong(_cursorIndexOfDate)
        }
        _item.setDate(_tmpDate)
        val _tmpStopremote: Boolean
        val _tmp: Int
        _tmp = _cursor.getInt(_cursorIndexOfStopremote)
        // The stored integer becomes a boolean: 0 gives false, and any other value, such as 1 or
        // 2, gives true.
        _tmpStopremote = _tmp != 0
        _item.setStopremote(_tmpStopremote)
        val _tmpIsSent: Int
        _tmpIsSent = _cursor.getInt(_cursorIndexOfIsSent)
        // isSent stays an Int rather than a boolean, so values other than 0 and 1 pass through
        // unchanged.
        _item.setIsSent(_tmpIsSent)
        val _tmpState: Boolean
        val _tmp_1: Int
        _tmp_1 = _cursor.getInt(_cursorIndexOfState)
        _tmpState = _tmp_1 != 0
        _item.setState(_tmpState)
        _result.add(_item)
      }
      return _result
    } finally {
      // Runs even if a column lookup or read throws, so the cursor is never left open.
      _cursor.close()
      // Gives the RoomSQLiteQuery back to Room's shared pool for reuse, so _statement must not be
      // touched after this.
      _statement.release()
    }
  }

  /**
   * Returns the first row whose sequence matches, or null when none does. Passing null binds SQL
   * NULL, and `sequence = NULL` is never true, so the result is then always null. If several rows
   * share a sequence, which one comes first is not fixed, because the query has no ORDER BY.
   */
  public override fun getMsgBySeq(sequence: String?): MsgEntry? {
    val _sql: String = "SELECT * FROM msg_table where sequence = ?"
    // The 1 declares one bind argument for the single placeholder.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    if (sequence == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, sequence)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = __db.query(_statement)
    try {
      val _cursorIndexOfId: Int = _cursor.getColumnIndexOrThrow("_id")
      val _cursorIndexOfToken: Int = _cursor.getColumnIndexOrThrow("token")
      val _cursorIndexOfSequence: Int = _cursor.getColumnIndexOrThrow("sequence")
      val _cursorIndexOfMessageType: Int = _cursor.getColumnIndexOrThrow("messageType")
      val _cursorIndexOfMessageText: Int = _cursor.getColumnIndexOrThrow("messageText")
      val _cursorIndexOfImageUrl: Int = _cursor.getColumnIndexOrThrow("imageUrl")
      val _cursorIndexOfVideoUrl: Int = _cursor.getColumnIndexOrThrow("videoUrl")
      val _cursorIndexOfDate: Int = _cursor.getColumnIndexOrThrow("mDate")
      val _cursorIndexOfStopremote: Int = _cursor.getColumnIndexOrThrow("stopremote")
      val _cursorIndexOfIsSent: Int = _cursor.getColumnIndexOrThrow("isSent")
      val _cursorIndexOfState: Int = _cursor.getColumnIndexOrThrow("state")
      val _result: MsgEntry?
      if (_cursor.moveToFirst()) {
        _result = MsgEntry()
        val _tmpId: String?
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId)
        }
        _result.setId(_tmpId!!)
        val _tmpToken: String?
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken)
        }
        _result.setToken(_tmpToken)
        val _tmpSequence: String?
        if (_cursor.isNull(_cursorIndexOfSequence)) {
          _tmpSequence = null
        } else {
          _tmpSequence = _cursor.getString(_cursorIndexOfSequence)
        }
        _result.setSequence(_tmpSequence)
        val _tmpMessageType: Int
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType)
        _result.setMessageType(_tmpMessageType)
        val _tmpMessageText: String?
        if (_cursor.isNull(_cursorIndexOfMessageText)) {
          _tmpMessageText = null
        } else {
          _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText)
        }
        _result.setMessageText(_tmpMessageText)
        val _tmpImageUrl: String?
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl)
        }
        _result.setImageUrl(_tmpImageUrl)
        val _tmpVideoUrl: String?
        if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
          _tmpVideoUrl = null
        } else {
          _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl)
        }
        _result.setVideoUrl(_tmpVideoUrl)
        val _tmpDate: Long?
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null
        } else {
          _tmpDate = _cursor.getLong(_cursorIndexOfDate)
        }
        _result.setDate(_tmpDate)
        val _tmp: Boolean
        val _tmp_1: Int
        _tmp_1 = _cursor.getInt(_cursorIndexOfStopremote)
        // Same rule as the list readers: 0 gives false and any nonzero value gives true.
        _tmp = _tmp_1 != 0
        _result.setStopremote(_tmp)
        val _tmpIsSent: Int
        _tmpIsSent = _cursor.getInt(_cursorIndexOfIsSent)
        _result.setIsSent(_tmpIsSent)
        val _tmpState: Boolean
        val _tmp_2: Int
        _tmp_2 = _cursor.getInt(_cursorIndexOfState)
        _tmpState = _tmp_2 != 0
        _result.setState(_tmpState)
      } else {
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Maps rows the same way getAllMsgs does, but keeps only one messageType and orders by mDate
   * ascending. For example, 3 returns only type 3 rows, oldest first.
   */
  public override fun getMsgsByType(messageType: Int): List<MsgEntry> {
    val _sql: String = "SELECT * from msg_table where messageType = ? order by mDate ASC"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    // Bound as a long to match the integer messageType column.
    _statement.bindLong(_argIndex, messageType.toLong())
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = __db.query(_statement)
    try {
      val _cursorIndexOfId: Int = _cursor.getColumnIndexOrThrow("_id")
      val _cursorIndexOfToken: Int = _cursor.getColumnIndexOrThrow("token")
      val _cursorIndexOfSequence: Int = _cursor.getColumnIndexOrThrow("sequence")
      val _cursorIndexOfMessageType: Int = _cursor.getColumnIndexOrThrow("messageType")
      val _cursorIndexOfMessageText: Int = _cursor.getColumnIndexOrThrow("messageText")
      val _cursorIndexOfImageUrl: Int = _cursor.getColumnIndexOrThrow("imageUrl")
      val _cursorIndexOfVideoUrl: Int = _cursor.getColumnIndexOrThrow("videoUrl")
      val _cursorIndexOfDate: Int = _cursor.getColumnIndexOrThrow("mDate")
      val _cursorIndexOfStopremote: Int = _cursor.getColumnIndexOrThrow("stopremote")
      val _cursorIndexOfIsSent: Int = _cursor.getColumnIndexOrThrow("isSent")
      val _cursorIndexOfState: Int = _cursor.getColumnIndexOrThrow("state")
      val _result: MutableList<MsgEntry> = ArrayList<MsgEntry>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: MsgEntry = MsgEntry()
        val _tmpId: String?
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId)
        }
        _item.setId(_tmpId!!)
        val _tmpToken: String?
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken)
        }
        _item.setToken(_tmpToken)
        val _tmpSequence: String?
        if (_cursor.isNull(_cursorIndexOfSequence)) {
          _tmpSequence = null
        } else {
          _tmpSequence = _cursor.getString(_cursorIndexOfSequence)
        }
        _item.setSequence(_tmpSequence)
        val _tmpMessageType: Int
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType)
        _item.setMessageType(_tmpMessageType)
        val _tmpMessageText: String?
        if (_cursor.isNull(_cursorIndexOfMessageText)) {
          _tmpMessageText = null
        } else {
          _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText)
        }
        _item.setMessageText(_tmpMessageText)
        val _tmpImageUrl: String?
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl)
        }
        _item.setImageUrl(_tmpImageUrl)
        val _tmpVideoUrl: String?
        if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
          _tmpVideoUrl = null
        } else {
          _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl)
        }
        _item.setVideoUrl(_tmpVideoUrl)
        val _tmpDate: Long?
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null
        } else {
          _tmpDate = _cursor.getLong(_cursorIndexOfDate)
        }
        _item.setDate(_tmpDate)
        val _tmpStopremote: Boolean
        val _tmp: Int
        _tmp = _cursor.getInt(_cursorIndexOfStopremote)
        _tmpStopremote = _tmp != 0
        _item.setStopremote(_tmpStopremote)
        val _tmpIsSent: Int
        _tmpIsSent = _cursor.getInt(_cursorIndexOfIsSent)
        _item.setIsSent(_tmpIsSent)
        val _tmpState: Boolean
        val _tmp_1: Int
        _tmp_1 = _cursor.getInt(_cursorIndexOfState)
        _tmpState = _tmp_1 != 0
        _item.setState(_tmpState)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns the rows whose messageType is 3 or 5, the set that MediaUrlMigration walks through.
   * The types are written into the SQL, so there are no bind arguments. Without an ORDER BY, the
   * row order is not defined.
   */
  public override fun getSelfMediaMsg(): List<MsgEntry> {
    val _sql: String = "SELECT * FROM msg_table where messageType in (3, 5)"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = __db.query(_statement)
    try {
      val _cursorIndexOfId: Int = _cursor.getColumnIndexOrThrow("_id")
      val _cursorIndexOfToken: Int = _cursor.getColumnIndexOrThrow("token")
      val _cursorIndexOfSequence: Int = _cursor.getColumnIndexOrThrow("sequence")
      val _cursorIndexOfMessageType: Int = _cursor.getColumnIndexOrThrow("messageType")
      val _cursorIndexOfMessageText: Int = _cursor.getColumnIndexOrThrow("messageText")
      val _cursorIndexOfImageUrl: Int = _cursor.getColumnIndexOrThrow("imageUrl")
      val _cursorIndexOfVideoUrl: Int = _cursor.getColumnIndexOrThrow("videoUrl")
      val _cursorIndexOfDate: Int = _cursor.getColumnIndexOrThrow("mDate")
      val _cursorIndexOfStopremote: Int = _cursor.getColumnIndexOrThrow("stopremote")
      val _cursorIndexOfIsSent: Int = _cursor.getColumnIndexOrThrow("isSent")
      val _cursorIndexOfState: Int = _cursor.getColumnIndexOrThrow("state")
      val _result: MutableList<MsgEntry> = ArrayList<MsgEntry>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: MsgEntry = MsgEntry()
        val _tmpId: String?
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId)
        }
        _item.setId(_tmpId!!)
        val _tmpToken: String?
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken)
        }
        _item.setToken(_tmpToken)
        val _tmpSequence: String?
        if (_cursor.isNull(_cursorIndexOfSequence)) {
          _tmpSequence = null
        } else {
          _tmpSequence = _cursor.getString(_cursorIndexOfSequence)
        }
        _item.setSequence(_tmpSequence)
        val _tmpMessageType: Int
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType)
        _item.setMessageType(_tmpMessageType)
        val _tmpMessageText: String?
        if (_cursor.isNull(_cursorIndexOfMessageText)) {
          _tmpMessageText = null
        } else {
          _tmpMessageText = _cursor.getString(_cursorIndexOfMessageText)
        }
        _item.setMessageText(_tmpMessageText)
        val _tmpImageUrl: String?
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl)
        }
        _item.setImageUrl(_tmpImageUrl)
        val _tmpVideoUrl: String?
        if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
          _tmpVideoUrl = null
        } else {
          _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl)
        }
        _item.setVideoUrl(_tmpVideoUrl)
        val _tmpDate: Long?
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null
        } else {
          _tmpDate = _cursor.getLong(_cursorIndexOfDate)
        }
        _item.setDate(_tmpDate)
        val _tmpStopremote: Boolean
        val _tmp: Int
        _tmp = _cursor.getInt(_cursorIndexOfStopremote)
        _tmpStopremote = _tmp != 0
        _item.setStopremote(_tmpStopremote)
        val _tmpIsSent: Int
        _tmpIsSent = _cursor.getInt(_cursorIndexOfIsSent)
        _item.setIsSent(_tmpIsSent)
        val _tmpState: Boolean
        val _tmp_1: Int
        _tmp_1 = _cursor.getInt(_cursorIndexOfState)
        _tmpState = _tmp_1 != 0
        _item.setState(_tmpState)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  public companion object {
    /**
     * Reports that no type converters are needed, since every column maps to a String, Int, Long
     * or Boolean handled inline above.
     */
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
