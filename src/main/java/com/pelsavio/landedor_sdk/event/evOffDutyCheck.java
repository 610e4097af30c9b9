package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evOffDutyCheck {
    private boolean offDuty;

    public evOffDutyCheck(boolean offDuty) {
        this.offDuty = offDuty;
    }

    public boolean isOffDuty() {
        return offDuty;
    }
}
