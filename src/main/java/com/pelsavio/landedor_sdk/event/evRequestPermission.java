package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evRequestPermission {
    private String seq;
    private String url;

    public evRequestPermission(String seq) {
        this.seq = seq;
    }

    public evRequestPermission setSeq(String seq) {
        this.seq = seq;
        return this;
    }

    public evRequestPermission setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getSeq() {
        return seq;
    }

    public String getUrl() {
        return url;
    }
}
