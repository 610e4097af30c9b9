/*
 * WorkManager job that logs its start, launches the date change task on the main dispatcher of the
 * shared application scope and reports success.
 */
package com.pelsavio.tmmssuite.broadcast

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import app.log.Logger2
import util.DateChangeTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tls.platform.AppScope

class DateChangeWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        Logger2.debug("DateChangeWorker", "DateChangeWorker-start")
        // doWork does not wait for this job, so WorkManager records success even if the task fails
        // later.
        AppScope.scope.launch(Dispatchers.Main) { DateChangeTask() }
        return Result.success()
    }
}
