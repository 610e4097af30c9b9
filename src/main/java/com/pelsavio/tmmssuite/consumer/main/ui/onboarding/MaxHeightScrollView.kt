/*
 * Caps the height of a ScrollView at maxHeightPixel. Each measure pass replaces the parent's
 * height spec with an AT_MOST spec of that size, so shorter content wraps and taller content
 * scrolls. Until the field is set, the cap is 0.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.onboarding

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView

class MaxHeightScrollView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : ScrollView(context, attrs, defStyleAttr) {
    var maxHeightPixel = 0

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeightPixel, View.MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
    }
}
