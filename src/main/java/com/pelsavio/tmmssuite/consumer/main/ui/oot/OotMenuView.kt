package com.pelsavio.tmmssuite.consumer.main.ui.oot

import android.content.Context
import android.widget.FrameLayout

/**
 * The plan menu that OOTPromotionActivity.showPlanMenu shows in a popup. It holds the inflated plan
 * layout, and the callback set on it, whose target is the host activity that the option clicks
 * (OotMenuClickListener) act on.
 */
class OotMenuView(context: Context) : FrameLayout(context) {
    @JvmField
    var listener: Any? = null

    fun setCallback(callback: Any?) {
        listener = callback
    }
}
