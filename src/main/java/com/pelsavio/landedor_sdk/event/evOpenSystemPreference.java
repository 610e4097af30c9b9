package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evOpenSystemPreference {
    private String seq;
    private String actionName;

    public evOpenSystemPreference() {
    }

    public evOpenSystemPreference setSeq(String seq) {
        this.seq = seq;
        return this;
    }

    public evOpenSystemPreference setActionName(String actionName) {
        this.actionName = actionName;
        return this;
    }

    public String getSeq() {
        return seq;
    }

    public String getActionName() {
        return actionName;
    }
}
