package com.pelsavio.mpa.feedback;

/** One row of the cached feedback table: its token, how often it was retried, its type, the file of its data and an extra value. */
public final class FeedbackRecord {
    public final int retryNum;
    public final String token;
    public final int type;
    public final String fileName;
    public final String extra;

    public FeedbackRecord(int retryNum, String token, int type, String fileName, String extra) {
        this.retryNum = retryNum;
        this.token = token;
        this.type = type;
        this.fileName = fileName;
        this.extra = extra;
    }
}
