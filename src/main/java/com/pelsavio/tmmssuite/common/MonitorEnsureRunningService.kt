/*
 * Runs on the IntentService worker thread and reacts only to the
 * "com.pelsavio.tmms.monitor_ensure" action by posting a new MonitorTask twice, once through
 * AnalyticsTrackerFallback on the SssHelper bus and once through EventBus on the EventBusHolder
 * default bus; null intents and other actions do nothing.
 */
package com.pelsavio.tmmssuite.common

import android.app.IntentService
import android.content.Intent
import app.coroutine.AnalyticsTrackerFallback
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.sss.SssHelper
import app.task.MonitorTask
import kotlinx.coroutines.ExperimentalCoroutinesApi

@ExperimentalCoroutinesApi
class MonitorEnsureRunningService : IntentService("ensure_monitor"){


    override fun onHandleIntent(intent: Intent?) {
        if (intent?.action == "com.pelsavio.tmms.monitor_ensure") {
            AnalyticsTrackerFallback.post(SssHelper.getBus(), MonitorTask())
            EventBus.post(EventBusHolder.getDefault(), MonitorTask())
        }
    }
}
