/*
 * Carries one incoming chat message: a numeric type, the text, and image, video and file URL
 * strings. Fields are filled through setters that return this, so the sender chains only the parts
 * the message has and the rest stay null.
 */
package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evRecvMsg {
    /**
     * Stays 0 when setMsgType is never called, so a receiver cannot tell an unset type from type
     * 0.
     */
    private int msgType;
    private String msg;
    private String imageUrl;
    private String videoUrl;
    private String fileUrl;

    public evRecvMsg() {
    }

    public evRecvMsg setMsgType(int msgType) {
        this.msgType = msgType;
        return this;
    }

    public evRecvMsg setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public evRecvMsg setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public evRecvMsg setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        return this;
    }

    public evRecvMsg setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
        return this;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getMsg() {
        return msg;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
