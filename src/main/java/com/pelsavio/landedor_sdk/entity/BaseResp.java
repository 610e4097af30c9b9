package com.pelsavio.landedor_sdk.entity;

/**
 * Common reply of the support server: status "OK" or "ERROR", and an error code such as
 * SESSION_TERMINATED.
 */
public class BaseResp {
    private String status;
    private String code;

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }
}
