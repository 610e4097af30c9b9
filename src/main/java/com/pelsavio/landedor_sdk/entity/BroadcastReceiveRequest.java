package com.pelsavio.landedor_sdk.entity;

/** Asks the server for its broadcast state (busy, off duty, entry point hidden) for a product. */
public class BroadcastReceiveRequest extends BaseRequest {
    private String product;
    private String language;
    private String version;
    private String uid;
    private String license;

    public void setProduct(String product) {
        this.product = product;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setLicense(String license) {
        this.license = license;
    }
}
