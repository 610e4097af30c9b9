/*
 * Holds the title, body text and confirm label of a failure dialog. Every field starts null and
 * stays null unless its setter is called. The setters return this, so the whole event can be
 * filled in one chained expression before it is posted.
 */
package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evFailedDialog {
    private String title;
    private String content;
    private String confirm;

    public evFailedDialog() {
    }

    public evFailedDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public evFailedDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public evFailedDialog setConfirm(String confirm) {
        this.confirm = confirm;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getConfirm() {
        return confirm;
    }
}
