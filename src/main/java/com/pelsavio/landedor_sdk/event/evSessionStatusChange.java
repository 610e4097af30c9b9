package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evSessionStatusChange {
    private String token;
    private int status;

    public evSessionStatusChange(String token, int status) {
        this.token = token;
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public int getStatus() {
        return status;
    }
}
