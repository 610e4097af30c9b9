package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evTerminateByTSEW {
    private int terminateReason;

    public evTerminateByTSEW() {
    }

    public evTerminateByTSEW setTerminateReason(int terminateReason) {
        this.terminateReason = terminateReason;
        return this;
    }

    public int getTerminateReason() {
        return terminateReason;
    }
}
