package com.pelsavio.tmmssuite.service2.entity

import com.google.gson.annotations.SerializedName

/** The server's answer to RegisterDestinationID: its return code ("200" when registered). */
class RegDestinationIdResultDetail {
    @SerializedName("ReturnCode")
    var code: String? = null

    @SerializedName("Response")
    var response: String? = null
}
