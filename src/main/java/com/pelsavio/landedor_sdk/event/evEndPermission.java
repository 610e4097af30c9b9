package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evEndPermission {
    private String seq;

    public evEndPermission(String seq) {
        this.seq = seq;
    }

    public String getSeq() {
        return seq;
    }
}
