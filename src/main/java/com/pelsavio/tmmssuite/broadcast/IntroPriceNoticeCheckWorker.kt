/*
 * Worker that launches the intro price popup check on the shared application scope and returns
 * success without waiting for the check to finish.
 */
package com.pelsavio.tmmssuite.broadcast

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import app.billing.IntroPricePopChecker

import kotlinx.coroutines.launch

import tls.platform.AppScope

class IntroPriceNoticeCheckWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    override fun doWork(): Result {
        AppScope.scope.launch { IntroPricePopChecker.checkIntroPricePopup() }
        return Result.success()
    }
}
