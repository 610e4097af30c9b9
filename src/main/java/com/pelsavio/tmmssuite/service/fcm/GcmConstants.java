/*
 * Holds string keys for cloud-messaging intent extras. The error and registration_id values match
 * the extras that RegistrationAgent puts.
 */
package com.pelsavio.tmmssuite.service.fcm;

public class GcmConstants {
    public static final String TransactionID = "TransactionID";
    public static final String error = "error";
    public static final String registration_id = "registration_id";
    public static final String transactionid = "transactionid";
    public static final String unregistered = "unregistered";

    private GcmConstants() {
    }
}
