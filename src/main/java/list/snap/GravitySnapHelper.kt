/*
 * Snaps a RecyclerView's items to a line set by a gravity delegate; distanceToView minus
 * startAfterPadding gives each child's signed offset from that line. findSnapView picks the child
 * nearest the line once scrolling stops, records it in snapPosition and tells snapListener.
 * findTargetSnapPosition walks positions in the fling direction to the first child past the line.
 * SnapScroller, built by createScroller, reuses calculateDistanceToFinalSnap and millisPerInch to
 * animate there. attachToRecyclerView must run first because createScroller needs the stored
 * view's context.
 */
package list.snap

import android.view.View

import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import app.net2.LibraryAdapter
import app.alert.handler.DefaultAppHandler
import app.auth2.AppAuthLogger
import enums.ConstraintAnchorType

import kotlin.math.absoluteValue

class GravitySnapHelper(val offset: Int, flags: Int) : SnapHelper() {
    /**
     * The bit with value 4 in flags selects 100 ms per inch instead of 80, which gives a slower
     * scroll, and SnapScroller divides this by screen density.
     */
    val millisPerInch: Float = if ((flags and 4) != 0) 100f else 80f
    val gravityDelegate: AuthLogger

    init {
        // The gravity's ordinal picks the delegate
        gravityDelegate = when (ConstraintAnchorType.ordinal(2)) {
            0 -> DefaultAppHandler(6)
            1 -> AppAuthLogger(offset, false)
            2 -> LibraryAdapter(6)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Set by attachToRecyclerView, and null before that or after attaching null, in which case
     * createScroller returns null.
     */
    var recyclerView: RecyclerView? = null
    /**
     * Position last chosen by findSnapView; it starts at 0 and gates the two edge cases in the
     * next search.
     */
    var snapPosition = 0
    /**
     * With a step of 1, every position passes the modulo checks below, since n % 1 is always 0.
     */
    val snapStep = 1
    var snapListener: SnapListener? = null
    var orientationHelper: OrientationHelper? = null

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)

        this.recyclerView = recyclerView
    }

    fun getOrientationHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        // The first helper built is cached and returned on later calls whatever layoutManager is
        // passed, and a manager that scrolls on neither axis throws.
        return orientationHelper ?: when {
            layoutManager.canScrollHorizontally() -> OrientationHelper.createHorizontalHelper(layoutManager)
            layoutManager.canScrollVertically() -> OrientationHelper.createVerticalHelper(layoutManager)
            else -> throw IllegalStateException("unknown orientation")
        }.also { orientationHelper = it }
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val orientationHelper = getOrientationHelper(layoutManager)
        val distance = gravityDelegate.distanceToView(targetView, orientationHelper) - gravityDelegate.startAfterPadding(orientationHelper)

        // The same distance goes on each axis the manager can scroll and 0 on the other, so a
        // horizontal list with distance 120 gives [120, 0].
        return intArrayOf(if (layoutManager.canScrollHorizontally()) distance else 0,
                if (layoutManager.canScrollVertically()) distance else 0)
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        val orientationHelper = getOrientationHelper(layoutManager)
        val childCount = layoutManager.childCount

        // With no children there is nothing to snap to, so snapPosition stays as it is and the
        // listener is not called.
        if (childCount == 0) {
            return null
        }

        var absClosestValue = Int.MAX_VALUE
        var closestChild: View? = null
        var closestChildPosition = RecyclerView.NO_POSITION
        val lastChildNum = layoutManager.itemCount - 1

        for (i in 0 until childCount) {
            val child = layoutManager.getChildAt(i)!!
            val childPosition = layoutManager.getPosition(child)

            val distance = gravityDelegate.distanceToView(child, orientationHelper) - gravityDelegate.startAfterPadding(orientationHelper)
            val absDistance = distance.absoluteValue
            // The first item sitting exactly at padding plus offset wins at once, unless position
            // 0 was already the snap position.
            val isPaddingOverlap = snapPosition != 0
                    && childPosition == 0
                    && (orientationHelper.getDecoratedStart(child) - (orientationHelper.startAfterPadding + offset)).absoluteValue == 0
            // Likewise, the last item wins when its end exactly touches the end padding and it was
            // not already the snap position, so the list can settle fully scrolled to the end.
            val isTargetReachedTheEnd = snapPosition != lastChildNum && childPosition == lastChildNum &&
                    (orientationHelper.getDecoratedStart(child) + orientationHelper.getDecoratedMeasurement(child) - orientationHelper.endAfterPadding).absoluteValue == 0

            if (isPaddingOverlap || isTargetReachedTheEnd) {
                closestChild = child
                closestChildPosition = childPosition
                break
            }

            // Otherwise the child with the smallest absolute distance wins, and ties keep the
            // earlier child because the comparison is strict.
            if (childPosition % snapStep == 0) {
                if (absDistance < absClosestValue) {
                    absClosestValue = absDistance
                    closestChild = child
                    closestChildPosition = childPosition
                }
            }
        }

        if (closestChildPosition != RecyclerView.NO_POSITION) {
            snapPosition = closestChildPosition
        }

        // The listener is called after every search that finds a child, even when the position is
        // unchanged.
        if (snapListener != null && closestChildPosition != RecyclerView.NO_POSITION) {
            snapListener?.onSnapped(closestChildPosition)
        }

        return closestChild
    }

    override fun createScroller(layoutManager: RecyclerView.LayoutManager): RecyclerView.SmoothScroller? {
        // Only managers that provide scroll vectors get a scroller, and only once a context is
        // reachable through the attached view.
        if (layoutManager is RecyclerView.SmoothScroller.ScrollVectorProvider) {
            return recyclerView?.context?.let { context -> SnapScroller(this, layoutManager, context) }
        }

        return null
    }

    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        val orientationHelper = getOrientationHelper(layoutManager)
        // Only the scrollable axis's velocity counts, and a velocity of zero is handled like a
        // backward fling.
        val velocity = if (layoutManager.canScrollHorizontally()) velocityX else velocityY
        // With itemCount 0, lastChildNum is -1 and both walks are empty, so the result is 0 for a
        // forward fling and -1 otherwise.
        val lastChildNum = layoutManager.itemCount - 1
        val layouts = if (velocity > 0) 0..lastChildNum else lastChildNum downTo 0
        val iterator = layouts.step(1).iterator()
        var reachedChildNum = if (velocity > 0) 0 else lastChildNum

        while (iterator.hasNext()) {
            reachedChildNum = iterator.nextInt()
            // Positions without a laid-out view are skipped but still become the candidate, so if
            // nothing matches, the walk ends on the last position visited.
            val child = layoutManager.findViewByPosition(reachedChildNum) ?: continue
            val distance = gravityDelegate.distanceToView(child, orientationHelper) - gravityDelegate.startAfterPadding(orientationHelper)
            // A forward fling stops at the first child ahead of the line; for example, position 2
            // at -30 and position 3 at 40 with velocity 500 give 3. A backward fling stops at the
            // first child behind the line.
            val reached = if (velocity > 0) distance > 0 else distance < 0

            if (reached) {
                break
            }
        }

        if (reachedChildNum % snapStep == 0) {
            return reachedChildNum
        }

        // Go on to the next position that is a multiple of the snap step
        while (iterator.hasNext()) {
            reachedChildNum = iterator.nextInt()
            if (reachedChildNum % snapStep == 0) {
                break
            }
        }

        return reachedChildNum
    }
}
