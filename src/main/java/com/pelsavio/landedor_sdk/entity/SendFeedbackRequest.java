/*
 * Holds a feedback body whose content code is fixed when MsgContent is made, while rating and
 * comment are added by chained setters.
 */
package com.pelsavio.landedor_sdk.entity;

/** Sends the user's rating and comment at the end of a session. */
public class SendFeedbackRequest extends BaseRequest {
    private MsgContent content;

    public void setContent(MsgContent content) {
        this.content = content;
    }

    public static class MsgContent {
        /**
         * Final with no setter, so the code can be given only to the constructor.
         */
        private final String code;
        /**
         * The rating travels as a string, not a number.
         */
        private String rating;
        private String comment;

        public MsgContent(String code) {
            this.code = code;
        }

        public MsgContent setRating(String rating) {
            this.rating = rating;
            return this;
        }

        public MsgContent setComment(String comment) {
            this.comment = comment;
            return this;
        }
    }
}
