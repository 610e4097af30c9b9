/*
 * Wraps the Gson-mapped RegisterDestinationID response. The JSON object under
 * "RegisterDestinationIDResponse" is bound to detail, which stays null when that key is absent.
 */
package com.pelsavio.tmmssuite.service2.entity;

import com.google.gson.annotations.SerializedName;

public final class RegDestinationIdResult {
    @SerializedName("RegisterDestinationIDResponse")
    private RegDestinationIdResultDetail detail;

    public final RegDestinationIdResultDetail getDetail() {
        return this.detail;
    }

    public final void setDetail(RegDestinationIdResultDetail regDestinationIdResultDetail) {
        this.detail = regDestinationIdResultDetail;
    }
}
