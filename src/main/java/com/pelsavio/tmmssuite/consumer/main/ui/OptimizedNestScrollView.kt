/*
 * NestedScrollView whose scrolling by touch can be switched off through scrollingEnabled.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.core.widget.NestedScrollView

class OptimizedNestScrollView(context: Context, attrs: AttributeSet) : NestedScrollView(context, attrs) {
    var scrollingEnabled: Boolean = true

    public override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // When scrolling is disabled, && returns false before super is called, so the view neither
        // intercepts nor consumes touches and its children still receive them.
        return this.scrollingEnabled && super.onInterceptTouchEvent(ev)
    }

    public override fun onTouchEvent(ev: MotionEvent): Boolean {
        return this.scrollingEnabled && super.onTouchEvent(ev)
    }
}
