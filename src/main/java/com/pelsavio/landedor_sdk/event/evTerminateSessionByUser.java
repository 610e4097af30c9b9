package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evTerminateSessionByUser {
    private boolean quietClose;

    public evTerminateSessionByUser() {
    }

    public evTerminateSessionByUser setQuietClose(boolean quietClose) {
        this.quietClose = quietClose;
        return this;
    }

    public boolean isQuietClose() {
        return quietClose;
    }
}
