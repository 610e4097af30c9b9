package com.pelsavio.tmmssuite.antispam.sms.service;

import android.net.Uri;

/** The system SMS inbox, read with its address, body, person and date columns. */
public final class SmsConstants {
    public static final Uri smsRecordsUri = Uri.parse("content://sms/inbox");

    private SmsConstants() {
    }
}
