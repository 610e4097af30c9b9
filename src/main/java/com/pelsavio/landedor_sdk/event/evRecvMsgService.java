/*
 * Carries an incoming chat message with the same five fields as evRecvMsg (numeric type, text, and
 * image, video and file URLs) plus a seq string and a result URL. Every setter returns this, so
 * the sender chains just the parts it has, and each String left unset reads back as null.
 */
package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evRecvMsgService {
    /**
     * Defaults to 0 when setMsgType is not called.
     */
    private int msgType;
    private String msg;
    private String imageUrl;
    private String videoUrl;
    private String fileUrl;
    /**
     * seq and resultUrl have no counterpart in evRecvMsg, so turning this event into an evRecvMsg
     * cannot carry them across.
     */
    private String seq;
    private String resultUrl;

    public evRecvMsgService() {
    }

    public evRecvMsgService setMsgType(int msgType) {
        this.msgType = msgType;
        return this;
    }

    public evRecvMsgService setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public evRecvMsgService setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public evRecvMsgService setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        return this;
    }

    public evRecvMsgService setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
        return this;
    }

    public evRecvMsgService setSeq(String seq) {
        this.seq = seq;
        return this;
    }

    public evRecvMsgService setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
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

    public String getSeq() {
        return seq;
    }

    public String getResultUrl() {
        return resultUrl;
    }
}
