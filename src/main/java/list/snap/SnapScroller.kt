package list.snap

import android.content.Context
import android.util.DisplayMetrics
import android.view.View

import androidx.recyclerview.widget.J
import androidx.recyclerview.widget.i0_2
import androidx.recyclerview.widget.t0_2
import androidx.recyclerview.widget.w0_2

import kotlin.math.max

/**
 * Smooth scroller that settles on the view the snap helper picks, using the helper's own distance
 * calculation.
 */
class SnapScroller(val snapHelper: GravitySnapHelper, val layoutManager: i0_2, context: Context) : J(context) {
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        // Milliseconds per pixel: 100 ms per inch at 400 dpi gives 0.25.
        return snapHelper.millisPerInch / displayMetrics.densityDpi
    }

    protected override fun onTargetFound(targetView: View, state: w0_2, action: t0_2) {
        val distances = snapHelper.b(layoutManager, targetView)
        val distanceX = distances[0]
        val distanceY = distances[1]
        // The longer axis sets the duration.
        val distance = max(kotlin.math.abs(distanceX), kotlin.math.abs(distanceY))
        val time = calculateTimeForDeceleration(distance)
        // A zero time, such as at zero distance, leaves the action untouched.
        if (time > 0) {
            action.a = distanceX
            action.b = distanceY
            action.c = time
            action.e = mDecelerateInterpolator
            action.f = true
        }
    }
}
