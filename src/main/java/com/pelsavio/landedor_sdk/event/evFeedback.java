/*
 * Bundles a feedback answer: the seq string it belongs to, a rating and a free-text comment. All
 * three are strings and start null, and each setter returns this, so the event is built in a
 * single chain.
 */
package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evFeedback {
    private String seq;
    private String rating;
    private String comment;

    public evFeedback() {
    }

    public evFeedback setSeq(String seq) {
        this.seq = seq;
        return this;
    }

    public evFeedback setRating(String rating) {
        this.rating = rating;
        return this;
    }

    public evFeedback setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public String getSeq() {
        return seq;
    }

    public String getRating() {
        return rating;
    }

    public String getComment() {
        return comment;
    }
}
