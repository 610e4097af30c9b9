/*
 * Carries what is needed to start a support session: an FCM registration token, a session token, a
 * support code, a token and a uuid. The constructor sets nothing, and each setter returns this, so
 * the sender chains the values it has and the rest remain null.
 */
package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus between the support-chat screen, ASService and LandeDorManager. */
public class evStartSession {
    private String fcmRegToken;
    private String sessionToken;
    private String supportCode;
    private String token;
    private String uuid;

    /**
     * No field is required here, so a receiver must handle null for any value that was not set.
     */
    public evStartSession() {
    }

    public evStartSession setFcmRegToken(String fcmRegToken) {
        this.fcmRegToken = fcmRegToken;
        return this;
    }

    public evStartSession setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
        return this;
    }

    public evStartSession setSupportCode(String supportCode) {
        this.supportCode = supportCode;
        return this;
    }

    public evStartSession setToken(String token) {
        this.token = token;
        return this;
    }

    public evStartSession setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getSupportCode() {
        return supportCode;
    }

    public String getToken() {
        return token;
    }
}
