/*
 * Smooth-scrolls a RecyclerView to a snap target, pacing the scroll from the helper's
 * millisPerInch and ending on the offset the helper computes for the view it finds.
 */
package list.snap

import android.content.Context
import android.util.DisplayMetrics
import android.view.View

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.max

class SnapScroller(val snapHelper: GravitySnapHelper, val layoutManager: RecyclerView.LayoutManager, context: Context) : LinearSmoothScroller(context) {
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        // For example, 80 ms per inch at 480 dpi gives about 0.167 ms per pixel.
        return snapHelper.millisPerInch / displayMetrics.densityDpi
    }

    protected override fun onTargetFound(targetView: View, state: RecyclerView.State, action: RecyclerView.SmoothScroller.Action) {
        val distances = snapHelper.calculateDistanceToFinalSnap(layoutManager, targetView)
        val distanceX = distances[0]
        val distanceY = distances[1]
        // The larger axis distance sets the deceleration time, and when that time is 0 the action
        // is left unchanged.
        val distance = max(kotlin.math.abs(distanceX), kotlin.math.abs(distanceY))
        val time = calculateTimeForDeceleration(distance)
        if (time > 0) {
            action.update(distanceX, distanceY, time, mDecelerateInterpolator)
        }
    }
}
