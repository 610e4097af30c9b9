package com.pelsavio.tmmssuite.consumer.license.billing

import app.log.AppGlobals
import app.billing.BillingManager

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.p_2
import androidx.work.q_2

import com.pelsavio.tmmssuite.service.PreferenceHelper

class BillingPurchaseRecoverWorker (context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {
    /**
     * Purchases are queried only after the EULA is accepted. The same result is returned either
     * way.
     */
    override fun a(): p_2 {
        if (PreferenceHelper.getInstance(AppGlobals.appContext).eulaAccepted)
            BillingManager.queryPurchases("scheduled-worker")
        return q_2.a()
    }
}
