package com.pelsavio.mars.marssdk.update;

/**
 * Outcome of a pattern update, filled by the scan engine. resultCode: 0 fatal error, 1 success,
 * 2 wrong MD5, 3 updating, 4 already latest, 5 network error, 6 no space, 7 load error,
 * 8 convert error, 9 no pattern, 10 engine stopped, 20 signal stopped, 100 cancelled.
 */
public class UpdateResult {
    public int resultCode = 0;
    /** The network error text when resultCode is 5. */
    public String networkErrorMsg;
    /** The pattern version information after the update. */
    public String patternInfo;
}
