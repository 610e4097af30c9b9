/*
 * Describes a message the user sends: text, an image URL and a video URL, plus two flags. The
 * setters return this, so the sender chains only what applies, and Strings it does not set stay
 * null.
 */
package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evSendMsg {
    private String msg;
    private String imageUrl;
    private String videoUrl;
    /**
     * silentMode and stopRemote both start false, so a sender that only sets the text gets a
     * message with both flags off.
     */
    private boolean silentMode;
    private boolean stopRemote;

    public evSendMsg() {
    }

    public evSendMsg setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public evSendMsg setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public evSendMsg setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        return this;
    }

    public evSendMsg setSilentMode(boolean silentMode) {
        this.silentMode = silentMode;
        return this;
    }

    public evSendMsg setStopRemote(boolean stopRemote) {
        this.stopRemote = stopRemote;
        return this;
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

    public boolean getSilentMode() {
        return silentMode;
    }

    public boolean getStopRemote() {
        return stopRemote;
    }
}
