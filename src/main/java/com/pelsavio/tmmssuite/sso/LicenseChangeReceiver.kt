/*
 * Reacts to auth and license broadcasts by their action string. A login error broadcast is
 * reported to FireBaseTracker as a non-fatal exception with its result code. Any of three success
 * broadcasts sets AppAuthState.initialized to false and then requests account info, but only while
 * that flag is true.
 */
package com.pelsavio.tmmssuite.sso

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.crash2.AppAuthManager as AppAuthState
import com.pelsavio.tmmssuite.service.JobResult
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

class LicenseChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = if (intent != null) intent.action else null
        // The error path reads the result code from the job result attached to the intent.
        if ("com.pelsavio.GetAuthKeyByAccessTokenRequest.erro" == action) {
            try {
                val jobResult = JobResult.getJobResult(intent!!.extras)
                if (jobResult != null) {
                    // If the result is not an Int, the cast throws. The catch below prints the
                    // error, and nothing is tracked.
                    val resultCode = jobResult.result as Int
                    FireBaseTracker.trackNonFetalException(
                        Exception(
                            "Login Failure",
                            Throwable("Login Error Code:$resultCode")
                        )
                    )
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        } else if ("com.pelsavio.tmmssuite.GetLicenseRequest.succ" == action
            || "com.pelsavio.GetAuthKeyByCredentialMainUiRequest.succ" == action
            || "com.pelsavio.GetAuthKeyForDeviceTrialRequest.succ" == action
        ) {
            // Clearing the flag before the query means a later success broadcast starts no new
            // refresh of the account data until the flag is set again.
            if (AppAuthState.initialized.get()) {
                AppAuthState.initialized.set(false)
                AppAuthState.queryAccountInfo()
            }
        }
    }
}
