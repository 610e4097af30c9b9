package com.pelsavio.tmmssuite.antitheft.sim

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Registered by MainService for SIM state changes. Each change runs [stateListener], which
 * MainService sets to its SIM watch before registering this receiver.
 */
class SimCardStateReceiver : BroadcastReceiver() {
    @JvmField var stateListener: Runnable? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        if ("android.intent.action.SIM_STATE_CHANGED" == intent?.action) {
            stateListener?.run()
        }
    }
}
