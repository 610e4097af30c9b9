/*
 * Marks one of its indicator views as selected by making it fully opaque and the rest fully
 * transparent.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.guide

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class FeaturesGuideIndicator @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet
) : LinearLayout(context, attrs) {

    companion object {
        const val defaultIndex = 0
    }
    @JvmField val indicators = ArrayList<View>()
    val dotViews: ArrayList<View> get() = indicators

    /**
     * An index outside 0 until size leaves every indicator transparent; dotViews reads the same
     * list.
     */
    fun setSelected(index: Int) {
        for (i in 0 until indicators.size) {
            if(index == i) indicators[i].alpha = 1f
            else indicators[i].alpha = 0f
        }
    }
}
