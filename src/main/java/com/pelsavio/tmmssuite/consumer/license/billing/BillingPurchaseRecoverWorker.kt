/*
 * Runs as a WorkManager coroutine job that calls BillingManager.queryPurchases with the source
 * string "scheduled-worker", but only after the EULA has been accepted in preferences. It returns
 * success in both cases, so WorkManager does not retry it.
 */
package com.pelsavio.tmmssuite.consumer.license.billing

import app.log.AppGlobals
import app.billing.BillingManager

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.ListenableWorker

import com.pelsavio.tmmssuite.service.PreferenceHelper

class BillingPurchaseRecoverWorker (context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {
    override suspend fun doWork(): ListenableWorker.Result {
        if (PreferenceHelper.getInstance(AppGlobals.appContext).getEulaAccepted())
            BillingManager.queryPurchases("scheduled-worker")
        return ListenableWorker.Result.success()
    }
}
