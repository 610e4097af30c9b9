package com.pelsavio.landedor_sdk.entity;

/** Reply to a session connect: the tokens and id of the new session. */
public class ConnectV2Resp extends BaseResp {
    private String sessionToken;
    private int sessionId;
    private String token;

    public String getSessionToken() {
        return sessionToken;
    }

    public int getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }
}
