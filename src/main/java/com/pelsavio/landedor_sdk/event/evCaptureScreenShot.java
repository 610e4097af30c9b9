package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evCaptureScreenShot {
    private String seq;

    public evCaptureScreenShot(String seq) {
        this.seq = seq;
    }

    public String getSeq() {
        return seq;
    }
}
