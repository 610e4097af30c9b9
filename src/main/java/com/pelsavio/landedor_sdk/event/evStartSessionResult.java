/*
 * Reports the outcome of starting a session: whether it succeeded, a reason string, whether it was
 * restored, and the session token and token. The chained setters return this, and Strings that are
 * not set read back as null.
 */
package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evStartSessionResult {
    /**
     * success and restored default to false, so a result posted without setSuccess(true) reads as
     * a failure that was not restored.
     */
    private boolean success;
    private String reason;
    private boolean restored;
    private String sessionToken;
    private String token;

    public evStartSessionResult() {
    }

    public evStartSessionResult setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public evStartSessionResult setReason(String reason) {
        this.reason = reason;
        return this;
    }

    public evStartSessionResult setRestored(boolean restored) {
        this.restored = restored;
        return this;
    }

    public evStartSessionResult setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
        return this;
    }

    public evStartSessionResult setToken(String token) {
        this.token = token;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getReason() {
        return reason;
    }

    public boolean isRestored() {
        return restored;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getToken() {
        return token;
    }
}
