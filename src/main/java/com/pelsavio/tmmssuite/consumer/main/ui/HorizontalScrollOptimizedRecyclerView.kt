/*
 * A RecyclerView that watches the touch events passing through onInterceptTouchEvent and tells
 * callback whether an enclosing host should keep scrolling. Once a drag passes the system touch
 * slop, the ratio of horizontal to vertical travel decides: mostly horizontal turns the host off,
 * and anything else turns it on. Lifting the finger turns it back on. The method always returns
 * the superclass result, so the list's own touch handling is unchanged.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import app.teltebex.ui.ScrollListener
import app.log.Logger2
import kotlin.math.abs

class HorizontalScrollOptimizedRecyclerView(context: Context, attrs: AttributeSet) :
    RecyclerView(context, attrs) {

    /**
     * Distance in pixels that a finger must travel before movement counts as a drag.
     */
    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop

    /**
     * Screen coordinates from ACTION_DOWN, so the offsets ignore this view's own scrolling.
     */
    private var startX = 0f

    private var startY = 0f

    var pendingState = 0

    var callback: OnToggleListener? = null

    init {
        addOnScrollListener(ScrollListener(this, 3))
    }

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            // The conditions for detecting horizontal scroll
            MotionEvent.ACTION_DOWN -> {
                startX = event.rawX
                startY = event.rawY
            }

            MotionEvent.ACTION_MOVE -> {
                val offsetY = abs(event.rawY - startY)
                val offsetX = abs(event.rawX - startX)
                // Example: dx 10, dy 30 gives 0.33, which counts as horizontal; dx 5, dy 40 gives
                // 0.125, which counts as vertical. dy 0 gives Infinity, which counts as
                // horizontal.
                if ((offsetX >= touchSlop || offsetY >= touchSlop)) {
                    // Got the user attempts, compute the angle to decide gesture type.
                    val angle = offsetX / offsetY
                    // A ratio above 0.25 counts as a horizontal gesture
                    val isHorizontal = angle > 0.25f
                    Logger2.debug("HorizontalScrollOptimizedRecyclerView -> $angle")
                    // Reported on every qualifying move, so the host can flip back and forth
                    // within one gesture.
                    setHostScrollable(!isHorizontal)
                }
            }

            MotionEvent.ACTION_UP -> {
                // Only ACTION_UP restores the host here; ACTION_CANCEL falls to the else branch
                // and changes nothing.
                setHostScrollable(true)
            }

            else -> Unit
        }
        return super.onInterceptTouchEvent(event)
    }

    private fun setHostScrollable(isScrollable: Boolean) {
        Logger2.debug("HorizontalScrollOptimizedRecyclerView, is host scrollable: $isScrollable")
        // With no callback set, the decision is only logged.
        callback?.onToggle(isScrollable)
    }
}
