/*
 * Builds a semi-transparent two-label panel and places it in its own overlay window through
 * WindowManager. show and hide add and remove it once each, guarded by a flag. Drags reported by
 * the GestureDetector change the window's x and y, and updatePosition pushes the new position; the
 * labels are reached through binding.
 */
package com.pelsavio.tmmssuite.debug

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Debug overlay that shows the tracking name and the class of the screen in front. It floats over
 * other apps and can be dragged.
 */
class ActivityNameFloatingView(context: Context) : LinearLayout(context), GestureDetector.OnGestureListener {

    /** The two labels the activity callbacks fill in. */
    class Binding(val screenNameText: TextView, val activityNameText: TextView)

    val binding: Binding

    /**
     * Overlay windows need TYPE_APPLICATION_OVERLAY from API 26 on. FLAG_NOT_FOCUSABLE leaves key
     * input to the app below, and TOP or START gravity makes x and y offsets from the top-left
     * corner.
     */
    private val windowParams: WindowManager.LayoutParams = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        if (Build.VERSION.SDK_INT >= 26) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT
    ).apply { gravity = Gravity.TOP or Gravity.START }

    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val gestureDetector = GestureDetector(context, this)
    /**
     * WindowManager refuses to add a view twice, or to remove or update one it does not hold, so
     * each window call checks this flag first.
     */
    private var shown = false

    init {
        orientation = VERTICAL
        // Alpha 0xC0 is 192 of 255, about three quarters opaque.
        setBackgroundColor(Color.argb(0xC0, 0, 0, 0))
        val screenName = TextView(context).apply { setTextColor(Color.WHITE) }
        val activityName = TextView(context).apply { setTextColor(Color.YELLOW) }
        addView(screenName)
        addView(activityName)
        binding = Binding(screenName, activityName)
    }

    /** The overlay's window parameters, which the slide animation moves. */
    override fun getLayoutParams(): WindowManager.LayoutParams = windowParams

    fun show() {
        if (shown) return
        windowManager.addView(this, windowParams)
        shown = true
    }

    fun hide() {
        if (!shown) return
        windowManager.removeView(this)
        shown = false
    }

    fun updatePosition() {
        if (shown) windowManager.updateViewLayout(this, windowParams)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)

    /**
     * Returning true claims the gesture; without it the detector would report no scrolls.
     */
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onShowPress(e: MotionEvent) {}

    override fun onSingleTapUp(e: MotionEvent): Boolean = false

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        // GestureDetector gives the previous position minus the current one, so a finger moving 15
        // px right gives distanceX -15 and x grows by 15.
        windowParams.x -= distanceX.toInt()
        windowParams.y -= distanceY.toInt()
        updatePosition()
        return true
    }

    override fun onLongPress(e: MotionEvent) {}

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean = false
}
