package com.pelsavio.landedor_sdk.event;

/** Event posted on the EventBus when the user answers a remote-assistance permission request. */
public class evConfirmPermission {
    private String isAgree;
    private String resultUrl;
    private String seq;

    /** "true" or "false": the user's answer. */
    public evConfirmPermission setIsAgress(String isAgree) {
        this.isAgree = isAgree;
        return this;
    }

    public evConfirmPermission setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
        return this;
    }

    public evConfirmPermission setSeq(String seq) {
        this.seq = seq;
        return this;
    }

    public String getIsAgree() {
        return isAgree;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    public String getSeq() {
        return seq;
    }
}
