/*
 * Coroutine worker that logs its start, launches ScreenOffRetryWorker.run on the shared
 * application scope and reports success at once.
 */
package com.pelsavio.tmmssuite.broadcast

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import app.log.Logger2
import app.util3.ScreenOffRetryWorker

import kotlinx.coroutines.launch

import tls.platform.AppScope

class MainServiceScreenOffWorker(
    appContext: Context, workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        Logger2.debug("ScreenOffOnWorker", "ScreenOffWorker-start")
        // The launched job outlives doWork, so its outcome is not reflected in the returned
        // Result.
        AppScope.scope.launch { ScreenOffRetryWorker.run() }
        return Result.success()
    }
}
