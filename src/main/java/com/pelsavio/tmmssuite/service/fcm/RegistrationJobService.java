/*
 * Runs token registration as queued background work on API 26 and above, ignoring the empty intent
 * it receives.
 */
package com.pelsavio.tmmssuite.service.fcm;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

public class RegistrationJobService extends JobIntentService {
    /**
     * JobIntentService requires the same job id for every enqueue of this class.
     */
    private static final int JOB_ID = 10351;

    public static void enqueueWork(Context context) {
        JobIntentService.enqueueWork(context, RegistrationJobService.class, JOB_ID, new Intent());
    }

    @Override // androidx.core.app.JobIntentService
    public void onHandleWork(@NonNull Intent intent) {
        RegistrationAgent.onHandleIntent(this);
    }
}
