package com.pelsavio.tmmssuite.service2.entity;

import f3.b_2;

public final class RegDestinationIdResult {
    @b_2("RegisterDestinationIDResponse")
    private RegDestinationIdResultDetail detail;

    public final RegDestinationIdResultDetail getDetail() {
        return this.detail;
    }

    public final void setDetail(RegDestinationIdResultDetail regDestinationIdResultDetail) {
        this.detail = regDestinationIdResultDetail;
    }
}
