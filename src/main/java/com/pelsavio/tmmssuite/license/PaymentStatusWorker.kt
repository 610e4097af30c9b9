/*
 * WorkManager worker that logs the time on each run and asks NetworkJobManager to start a license
 * fetch, counting runs in a process-wide counter. Once the count passes 50, it clears the
 * isFetchLicenseWorkScheduled flag and cancels all of the app's WorkManager work.
 * onIntervalChanged reschedules the check through AppUtils only while that flag is set. When the
 * flag is clear, it only logs.
 */
package com.pelsavio.tmmssuite.license

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.license.PaymentStatusManager
import app.log.AppGlobals
import app.log.Logger2
import app.util2.AppUtils
import com.pelsavio.tmmssuite.service.NetworkJobManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PaymentStatusWorker(
    context: Context,
    params: WorkerParameters
) :
    Worker(context, params) {
    companion object {
        private const val TAG = "PaymentStatusWorker"

        /**
         * Kept in memory only, so it restarts from 0 with the process, and the limit in doWork
         * counts runs since then.
         */
        var invocationCount = 0

        /**
         * Re-schedules the f-license work, since the interval changed.
         */
        fun onIntervalChanged(type: Int) {
            // re-schedule payment status fetch.
            if(PaymentStatusManager.statusStore.getBoolean("isFetchLicenseWorkScheduled", false)) {
                Logger2.w(
                    TAG,
                    "interval changed to type ${type}, re-schedule f-license work."
                )
                AppUtils.schedulePaymentStatusCheck()
                return
            }
            Logger2.w(
                TAG,
                "interval changed to type ${type}, no f-license work scheduled currently."
            )
        }
    }

    override fun doWork(): Result {
        val now = System.currentTimeMillis()
        // hh with a gives 12-hour time with an AM/PM marker.
        val nowStr = SimpleDateFormat(
                "yyyy-MM-dd-hh:mma",
                Locale.getDefault()
        ).format(Date(now))
        Logger2.w(
                TAG,
                "f-license work invoked once, current time: ${nowStr}."
        )
        invocationCount++

        val networkJobManager = NetworkJobManager.getInstance(AppGlobals.appContext)
        networkJobManager.startGetLicense(true, false)

        // The check comes after the fetch, so the 51st run still starts one fetch before
        // cancelling.
        if (invocationCount > 50) {
            val store = PaymentStatusManager.statusStore
            store.putBoolean("isFetchLicenseWorkScheduled", false)

            // Cancel the work after more than 50 runs.
            Logger2.w(TAG, "f-license work cancelled.")
            // cancelAllWork stops every WorkManager job the app has scheduled, not only this
            // worker.
            WorkManager.getInstance(AppGlobals.appContext!!).cancelAllWork()
        }

        // Success is returned even after cancelling, and the outcome of startGetLicense is not
        // checked.
        return Result.success()
    }
}
