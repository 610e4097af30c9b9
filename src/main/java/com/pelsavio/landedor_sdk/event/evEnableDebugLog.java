package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evEnableDebugLog {
    private String seq;

    public evEnableDebugLog(String seq) {
        this.seq = seq;
    }

    public String getSeq() {
        return seq;
    }
}
