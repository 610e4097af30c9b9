/*
 * Wraps a click listener and drops any click that arrives less than 250 ms after the last
 * forwarded one.
 */
package app.guide.listener

import android.view.View

/**
 * 触发间隔在 250ms 以上的安全限流
 */
class DebouncedClickListener(private val origin: View.OnClickListener) : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        val delta = currentTimeMillis - lastClickTime
        // A negative delta, such as after the clock moves back, is outside the range, so the click
        // is forwarded.
        if (delta in 0..<250L) {
            return
        }
        origin.onClick(v)
        // The time is read again after the wrapped handler runs, so a slow handler pushes the
        // start of the quiet window later.
        lastClickTime = System.currentTimeMillis()
    }
}
