package com.pelsavio.mars.marssdk.update;

/**
 * Outcome of one HttpGet.httpGet or httpPost call, read by the scan engine.
 */
public class HttpResponse {
    public static final int NO_ERROR = 0;
    public static final int ERROR_TIMEOUT = 1;
    public static final int ERROT_OTHERS = 2;

    public int errorCode = NO_ERROR;
    public String errorMsg;
    /** HTTP status code of the last response received, 0 when none. */
    public int responseCode;
    /** How many times a timed-out request was reconnected. */
    public int retryCode;
    public byte[] content;
    /** Where the body was saved, or null when no directory was given. */
    public String contentFile;
    /** Milliseconds the whole call took. */
    public long time;
}
