package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evFeedbackCallback {
    private String title;
    private String seq;

    public evFeedbackCallback(String title, String seq) {
        this.title = title;
        this.seq = seq;
    }

    public String getTitle() {
        return title;
    }

    public String getSeq() {
        return seq;
    }
}
