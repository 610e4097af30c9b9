package com.pelsavio.mpa.feedback;

/** The end of a feedback submission: whether it went through, its error code, and the file of the cached data. */
public final class FeedbackResult {
    public final boolean successful;
    public final int errorCode;
    public final Object data;

    public FeedbackResult(boolean successful, int errorCode, Object data) {
        this.successful = successful;
        this.errorCode = errorCode;
        this.data = data;
    }
}
