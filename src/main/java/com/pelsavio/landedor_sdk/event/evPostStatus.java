package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evPostStatus {
    private String seq;
    private String status;

    public evPostStatus() {
    }

    public evPostStatus setSeq(String seq) {
        this.seq = seq;
        return this;
    }

    public evPostStatus setStatus(String status) {
        this.status = status;
        return this;
    }

    public String getSeq() {
        return seq;
    }

    public String getStatus() {
        return status;
    }
}
