/*
 * Holds the title, body text and confirm-button label of an error dialog. The no-argument
 * constructor leaves all three null, and each setter returns this, so a sender builds and posts
 * the event in one chained expression, e.g. new evErrorDialog().setTitle(t).setContent(c).
 */
package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evErrorDialog {
    private String title;
    private String content;
    private String confirmButton;

    public evErrorDialog() {
    }

    public evErrorDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public evErrorDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public evErrorDialog setConfirmButton(String confirmButton) {
        this.confirmButton = confirmButton;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getConfirmButton() {
        return confirmButton;
    }
}
