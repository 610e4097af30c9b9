package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evHideEntryPoint {
    private boolean hide;

    public evHideEntryPoint(boolean hide) {
        this.hide = hide;
    }

    public boolean getHide() {
        return hide;
    }
}
