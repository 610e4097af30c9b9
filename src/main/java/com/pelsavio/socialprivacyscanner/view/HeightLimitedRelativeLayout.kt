/*
 * Limits a RelativeLayout's measured height to the range set by the min_height and max_height
 * style attributes, each defaulting to 200 pixels, while passing the width spec through unchanged.
 */
package com.pelsavio.socialprivacyscanner.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

import com.pelsavio.socialprivacyscanner.R
import kotlin.math.max
import kotlin.math.min

class HeightLimitedRelativeLayout (context: Context, attrs: AttributeSet?, defStyleAttr: Int): RelativeLayout(context, attrs, defStyleAttr) {

    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, -1)

    private var mMinHeight = 0
    private var mMaxHeight = 0

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.HeightLimitedRelativeLayout)
        mMinHeight = ta.getDimensionPixelOffset(
            R.styleable.HeightLimitedRelativeLayout_min_height, 200
        )
        mMaxHeight = ta.getDimensionPixelOffset(
            R.styleable.HeightLimitedRelativeLayout_max_height, 200
        )
        ta.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMS = MeasureSpec.getMode(heightMeasureSpec)
        // The incoming size is clamped and the original mode is kept. With max 400 and min 100, a
        // size of 600 becomes 400 and 50 becomes 100; if min exceeds max, min wins.
        val newHeightMS = MeasureSpec.makeMeasureSpec(
            max(min(heightSize, mMaxHeight), mMinHeight), heightMS
        )
        super.onMeasure(widthMeasureSpec, newHeightMS)
    }

}
