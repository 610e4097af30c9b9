package com.pelsavio.landedor_sdk.entity;

/** Maintenance state: status is true while the support server is under maintenance. */
public class MaintainResp {
    private boolean status;
    private String message;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
