package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evUninstallApp {
    private String seq;

    public evUninstallApp(String seq) {
        this.seq = seq;
    }

    public String getSeq() {
        return seq;
    }
}
