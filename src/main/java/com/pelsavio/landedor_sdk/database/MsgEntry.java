/*
 * Defines one chat message row that Room stores in msg_table. An int type code picks text, image
 * or video from either side, or one of several other kinds, and an int send status holds sending,
 * done or failure. Room builds rows through the no-argument constructor and the setters. The
 * eight-argument constructor is marked @Ignore so Room does not use it. Neither constructor fills
 * the string primary key; MsgRepository assigns a random UUID on insert when it is missing.
 */
package com.pelsavio.landedor_sdk.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "msg_table")
public class MsgEntry {

    /**
     * Type codes 1 to 13; image and video codes decide which URL field the full constructor fills,
     * and the MYSELF codes 1, 3 and 5 are the only ones isMySelf accepts.
     */
    public static final int TYPE_MYSELF_TEXT = 1;
    public static final int TYPE_FRIEND_TEXT = 2;
    public static final int TYPE_MYSELF_IMAGE = 3;
    public static final int TYPE_FRIEND_IMAGE = 4;
    public static final int TYPE_MYSELF_VIDEO = 5;
    public static final int TYPE_FRIEND_VIDEO = 6;
    public static final int TYPE_STATUS = 7;
    public static final int TYPE_START_QUESTION = 8;
    public static final int TYPE_REMOTE_ASSISTANCE = 9;
    public static final int TYPE_SEPERATE_LINE = 10;
    public static final int TYPE_OPEN_SYSTEM_PREFERENCE = 11;
    public static final int TYPE_OFFDUTY_TEXT = 12;
    public static final int TYPE_START_QUESTION_NONPREMIUM = 13;

    /**
     * Values held in isSent; every new entry starts at SENTSTATUS_SENDING unless a constructor or
     * setter says otherwise.
     */
    public static final int SENTSTATUS_SENDING = 0;
    public static final int SENTSTATUS_DONE = 1;
    public static final int SENTSTATUS_FAILURE = 2;

    //		0:sending, 1:success,2:fail
    private int isSent = SENTSTATUS_SENDING;

    @PrimaryKey
    @NonNull
    private String _id;

    private String token;
    private String sequence = "";
    private int messageType;
    private String messageText;
    private Long mDate;
    private String imageUrl;
    private String videoUrl;
    private boolean state = true;
    private boolean stopremote;

    /**
     * Room creates rows through this constructor and then fills the fields through the setters, so
     * fields it does not set keep their initializers, such as isSent at sending and state at true.
     */
    public MsgEntry() {
    }

    @Ignore
    public MsgEntry(String token, String sequence, int messageType, String messageText,
                    String imageUrl, Long time, Boolean stopremote, int isSent) {
        this.token = token;
        this.sequence = sequence;
        this.messageType = messageType;
        this.messageText = messageText;
        switch (messageType) {
            case TYPE_MYSELF_IMAGE:
            case TYPE_FRIEND_IMAGE:
                this.imageUrl = imageUrl;
                break;
            case TYPE_MYSELF_VIDEO:
            case TYPE_FRIEND_VIDEO:
                this.videoUrl = imageUrl;
                break;
        }
        this.mDate = time;
        this.isSent = isSent;
        state = true;
        this.stopremote = stopremote;
    }

    public Long getDate() {
        return mDate;
    }

    @NonNull
    public String getId() {
        return _id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIsSent() {
        return isSent;
    }

    public String getMessageText() {
        return messageText;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getSequence() {
        return sequence;
    }

    public boolean getState() {
        return state;
    }

    public String getToken() {
        return token;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * True only for TYPE_MYSELF_TEXT, TYPE_MYSELF_IMAGE and TYPE_MYSELF_VIDEO; codes 2, 4, 6 and 7
     * to 13 all return false.
     */
    public boolean isMySelf() {
        if (messageType == TYPE_MYSELF_TEXT
                || messageType == TYPE_MYSELF_IMAGE
                || messageType == TYPE_MYSELF_VIDEO) {
            return true;
        }
        return false;
    }

    public boolean isStopremote() {
        return stopremote;
    }

    public void setDate(Long time) {
        mDate = time;
    }

    public void setId(@NonNull String _id) {
        this._id = _id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsSent(int isSent) {
        this.isSent = isSent;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setStopremote(boolean stopremote) {
        this.stopremote = stopremote;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVideoUrl(String video) {
        videoUrl = video;
    }
}
