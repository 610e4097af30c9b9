/*
 * Click handler for footer entries that works in one of two modes, set by the constructor used.
 * The Context constructor sets mType 0: a click sends mId to a demo page, the device admin
 * settings or the SIM tool, and then tracks the click. The HashMap constructor sets mType 1: a
 * click applies an app lock to the entry's package_name on the main dispatcher. Each constructor
 * fills only its own fields, so the field for the other mode stays null.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import android.content.Context
import android.content.Intent
import android.view.View

import com.pelsavio.tmmssuite.consumer.main.ui.guide.EvriVoDemoActivity
import com.pelsavio.tmmssuite.consumer.main.ui.guide.PreInstallDemoActivity
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.WebGuardDemoActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

import app.lock2.AppLockApplier
import tls.platform.AppScope
import tls.platform.DeviceAdminHolder
import app.util.SimUtils
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FooterClickListener : View.OnClickListener {
    private val mId: Int
    private val mType: Int
    private var mAppInfo: HashMap<String, Any>? = null

    constructor(context: Context, footerId: Int) {
        mType = 0
        mId = footerId
        mContext = context
    }

    constructor(app: HashMap<String, Any>, id: Int) {
        mAppInfo = app
        mType = 1
        mId = id
    }

    private var mContext: Context? = null

    override fun onClick(v: View) {
        when(mType) {
            1 -> {
                val appInfo = mAppInfo!!
                // In app mode, the lock mode is 2 only when mId equals ID1; every other id gives
                // 1.
                val mode = if (mId != ID1) 1 else 2
                val pkg = appInfo["package_name"] as String
                // Dispatchers.Main.immediate runs apply at once when the click is already on the
                // main thread, instead of posting it for later.
                AppScope.get().launch(Dispatchers.Main.immediate) {
                    AppLockApplier(pkg, mode, appInfo as HashMap<String, Any?>).apply()
                }
            }
            else -> {
                val context = mContext!!
                if (mId == ID1) {
                    context.startActivity(Intent(context,
                        PreInstallDemoActivity::class.java))
                }
                if (mId == ID2) {
                    WebGuardDemoActivity.launch(context)
                }
                if (mId == ID4) {
                    DeviceAdminHolder.showAdminSettings(context)
                }
                if (mId == ID5) {
                    context.startActivity(Intent(context,
                        EvriVoDemoActivity::class.java))
                }
                if (mId == ID3) {
                    SimUtils.openSimWatch(context)
                }
                // The tracking call runs for every mId, including ids that match none of the
                // branches above.
                FireBaseTracker.getInstance(context).trackMainFooterDemoClick(mId)
            }
        }
    }

    companion object {
        const val ID1 = 1
        const val ID2 = 2
        const val ID3 = 3
        private const val ID4 = 4
        const val ID5 = 5
    }
}
