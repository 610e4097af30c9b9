package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evCollectCrashLog {
    private String seq;
    private String url;

    public evCollectCrashLog(String seq, String url) {
        this.seq = seq;
        this.url = url;
    }

    public String getSeq() {
        return seq;
    }

    public String getUrl() {
        return url;
    }
}
