package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evRemoteStateChanged {
    private boolean connected;

    public evRemoteStateChanged() {
    }

    public evRemoteStateChanged setConnected(boolean connected) {
        this.connected = connected;
        return this;
    }

    public boolean getConnected() {
        return connected;
    }
}
