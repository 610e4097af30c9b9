/*
 * Wraps the Room DAO for chat messages and picks the thread that runs each write. Inserts and
 * deletes called on the main thread move to a new thread. Reads always run on the caller's thread.
 * Inserts then go on to the database write executor, so insert returns before the row is written.
 */
package com.pelsavio.landedor_sdk.database;

import android.app.Application;
import android.os.Looper;

import java.util.List;
import java.util.UUID;

public class MsgRepository {

    private MsgDao mMsgDao;

    public MsgRepository(Application application) {
        MsgDataBase msgDB = MsgDataBase.getDatabase(application);
        mMsgDao = msgDB.MsgDao();
    }

    private void internalDeleteMsgByType(int msgType) {
        this.mMsgDao.deleteMsgByType(msgType);
    }

    private void internalDeleteMsgByTypeId(int msgType, String msgId) {
        this.mMsgDao.deleteMsgByTypeId(msgType, msgId);
    }

    /**
     * Runs on the new thread when insert came from the main thread, so the caller cannot count on
     * getId being filled when insert returns.
     */
    private void internalInsert(MsgEntry msgEntry) {
        if (msgEntry.getId() == null) {
            msgEntry.setId(UUID.randomUUID().toString());
        }
        // Through the shared write executor, so a getAllMsgs right after insert may not yet see
        // the new row.
        MsgDataBase.databaseWriteExecutor.execute(() -> doInsert(msgEntry));
    }

    private void doInsert(MsgEntry msgEntry) {
        this.mMsgDao.insert(msgEntry);
    }

    public void deleteMsgByType(int msgType) {
        // From the main thread the delete runs on its own thread, so its order against other
        // writes is not fixed; off the main thread it blocks until done.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread() {
                @Override
                public void run() {
                    internalDeleteMsgByType(msgType);
                }
            }.start();
        } else {
            internalDeleteMsgByType(msgType);
        }
    }

    public void deleteMsgByTypeId(int msgType, String msgId) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread() {
                @Override
                public void run() {
                    internalDeleteMsgByTypeId(msgType, msgId);
                }
            }.start();
        } else {
            internalDeleteMsgByTypeId(msgType, msgId);
        }
    }

    public List<MsgEntry> getAllMsgs() {
        return this.mMsgDao.getAllMsgs();
    }

    public MsgEntry getMsgBySeq(String seq) {
        return this.mMsgDao.getMsgBySeq(seq);
    }

    public List<MsgEntry> getMsgsByType(int msgType) {
        return this.mMsgDao.getMsgsByType(msgType);
    }

    public void insert(MsgEntry msgEntry) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread() {
                @Override
                public void run() {
                    internalInsert(msgEntry);
                }
            }.start();
        } else {
            internalInsert(msgEntry);
        }
    }

}
