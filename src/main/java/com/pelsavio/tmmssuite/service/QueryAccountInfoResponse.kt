/*
 * Holds the account profile fields of a query response, all nullable.
 */
package com.pelsavio.tmmssuite.service

/**
 * Because support_auth_method is an Array, the generated equals and hashCode compare it by
 * reference.
 */
data class QueryAccountInfoResponse(
    val email: String?,
    val first_name: String?,
    val last_name: String?,
    val phone: String?,
    val social_google_id: String?,
    val social_apple_id: String?,
    val passwordless_email: String?,
    val support_auth_method: Array<String>?,
    val passwordless_sms_country_code: String?,
    val passwordless_sms_phone_number: String?
)
