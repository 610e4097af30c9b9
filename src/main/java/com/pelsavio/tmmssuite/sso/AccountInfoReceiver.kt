/*
 * Handles broadcasts that carry a job result, acting only on jobs whose ID is listed in
 * AppAuthState.queryingAccounts. On the success action it parses the result as a
 * QueryAccountInfoResponse. It copies each non-empty field into authStore and leaves stored values
 * alone when a field is null or empty. For any action on a tracked job, it then caches the user
 * info and removes the job ID, so the job is handled only once.
 */
package com.pelsavio.tmmssuite.sso

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.crash2.AppAuthManager as AppAuthState
import com.google.gson.Gson
import com.pelsavio.tmmssuite.service.JobResult
import com.pelsavio.tmmssuite.service.QueryAccountInfoResponse

class AccountInfoReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val MSG_NAME = intent?.action
        val jobResult = JobResult.getJobResult(intent?.extras)
        // Broadcasts for untracked job IDs are ignored, including a repeat for a job already
        // removed below.
        if (AppAuthState.queryingAccounts.contains(jobResult.jobID)) {
            if ("com.pelsavio.tmmssuite.QueryAccountInfo.succ" == MSG_NAME) {
                try {
                    // The result is turned into a string before parsing. A parse failure is caught
                    // below, and the cache and removal steps still run.
                    val response = Gson().fromJson(
                        jobResult.result.toString(),
                        QueryAccountInfoResponse::class.java
                    )
                    if (!response.first_name.isNullOrEmpty()) {
                        AppAuthState.authStore.putString("first_name", response.first_name)
                    }
                    if (!response.last_name.isNullOrEmpty()) {
                        AppAuthState.authStore.putString("last_name", response.last_name)
                    }
                    if (!response.email.isNullOrEmpty()) {
                        AppAuthState.authStore.putString("account_name", response.email)
                    }
                    if (!response.passwordless_sms_phone_number.isNullOrEmpty()) {
                        // The same phone number is written under two keys.
                        AppAuthState.authStore.putString("passwordless_sms", response.passwordless_sms_phone_number)
                        AppAuthState.authStore.putString("password_less_phone_number", response.passwordless_sms_phone_number)
                    }
                    if (!response.passwordless_sms_country_code.isNullOrEmpty()) {
                        AppAuthState.authStore.putString("password_less_country_code", response.passwordless_sms_country_code)
                    }
                    if (!response.support_auth_method.isNullOrEmpty()) {
                        // For example, the methods ["sms", "password"] are stored as
                        // "sms,password".
                        val supported_auth_method =
                            response.support_auth_method.joinToString(",")
                        AppAuthState.authStore.putString("support_auth_methods", supported_auth_method)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Runs for failure actions too, so a failed query still ends tracking and caches the
            // user info.
            AppAuthState.cacheUserInfo(true)
            AppAuthState.queryingAccounts.remove(jobResult.jobID)
        }
    }
}
