/*
 * A LinearLayout that forces the width offered by its parent into a range read from XML
 * attributes, then measures its children as usual.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.pelsavio.tmmspersonal.R
import kotlin.math.max
import kotlin.math.min

class WidthLimitedLinearLayout(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : LinearLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)

    val minWidth: Int
    val maxWidth: Int

    init {
        val arr = context.obtainStyledAttributes(attrs, R.styleable.WidthLimitedLinearLayout)

        // Styleable index 1 holds the minimum and index 0 the maximum, and each falls back to 200
        // px when the attribute is absent.
        minWidth = arr.getDimensionPixelOffset(1, 200)
        maxWidth = arr.getDimensionPixelOffset(0, 200)

        arr.recycle()
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec1 = widthMeasureSpec
        val widthSize = MeasureSpec.getSize(widthMeasureSpec1)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec1)

        // Clamp the offered width into [minWidth, maxWidth]
        val newWidth = max(min(widthSize, maxWidth), minWidth)
        // The parent's mode is kept. With a maximum of 300 and a minimum of 200, an EXACTLY 500
        // spec becomes EXACTLY 300, and an offer of 100 becomes 200.
        widthMeasureSpec1 = MeasureSpec.makeMeasureSpec(newWidth, widthMode)

        super.onMeasure(widthMeasureSpec1, heightMeasureSpec)
    }
}
