package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evCollectApk {
    private String seq;

    public evCollectApk(String seq) {
        this.seq = seq;
    }

    public String getSeq() {
        return seq;
    }
}
