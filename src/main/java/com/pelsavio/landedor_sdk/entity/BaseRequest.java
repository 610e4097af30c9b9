package com.pelsavio.landedor_sdk.entity;

/**
 * Common body of the support-server requests: the full endpoint url, the session token and the
 * message sequence number. Gson serialises these fields with each subclass's own.
 */
public class BaseRequest {
    private String url;
    private String sessionToken;
    private String seq;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }
}
