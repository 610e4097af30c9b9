package com.pelsavio.landedor_sdk.entity;

/** Acknowledges a server notification with a result code and the time of the acknowledgement. */
public class AckNotifyRequest extends BaseRequest {
    private Content content;

    public void setContent(Content content) {
        this.content = content;
    }

    public static class Content {
        private String code;
        private Timestamp timestamp;

        public Content setCode(String code) {
            this.code = code;
            return this;
        }

        public Content setTimestamp(Timestamp timestamp) {
            this.timestamp = timestamp;
            return this;
        }
    }

    /** The moment the object is made, in seconds since the epoch. */
    public static class Timestamp {
        private final long seconds = System.currentTimeMillis() / 1000;
    }
}
