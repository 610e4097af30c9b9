/*
 * Declares the Room operations on msg_table, whose Room implementation runs the SQL given here;
 * reads of several rows come back ordered by mDate, oldest first, except the media query.
 */
package com.pelsavio.landedor_sdk.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/** Access to the chat messages of msg_table; MsgDao_Impl is its Room implementation. */
@Dao
public interface MsgDao {
    /**
     * A row whose key already exists is replaced, so inserting a message again updates it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MsgEntry msg);

    @Query("DELETE FROM msg_table")
    void deleteAll();

    @Query("DELETE FROM msg_table where messageType = :messageType")
    void deleteMsgByType(int messageType);

    @Query("DELETE FROM msg_table where messageType = :messageType and _id = :id")
    void deleteMsgByTypeId(int messageType, String id);

    @Query("SELECT * from msg_table order by mDate ASC")
    List<MsgEntry> getAllMsgs();

    /**
     * Room gives null when no row has the sequence.
     */
    @Query("SELECT * FROM msg_table where sequence = :sequence")
    MsgEntry getMsgBySeq(String sequence);

    @Query("SELECT * from msg_table where messageType = :messageType order by mDate ASC")
    List<MsgEntry> getMsgsByType(int messageType);

    /**
     * Types 3 and 5 are sent images and videos, so this returns the user's own media, in no set
     * order.
     */
    @Query("SELECT * FROM msg_table where messageType in (3, 5)")
    List<MsgEntry> getSelfMediaMsg();
}
