/*
 * Runs token registration on an IntentService worker thread on devices below API 26; the intent's
 * content is not used.
 */
package com.pelsavio.tmmssuite.service.fcm;

import android.app.IntentService;
import android.content.Intent;

public class RegistrationService extends IntentService {
    private static final String TAG = "RegistrationService";

    public RegistrationService() {
        super(TAG);
    }

    @Override // android.app.IntentService
    public void onHandleIntent(Intent intent) {
        RegistrationAgent.onHandleIntent(this);
    }
}
