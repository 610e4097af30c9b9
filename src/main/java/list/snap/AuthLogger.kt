package list.snap

import android.view.View
import androidx.recyclerview.widget.OrientationHelper

/**
 * Where GravitySnapHelper snaps: the distance to scroll a child by is
 * distanceToView(child) - startAfterPadding(), both measured along the helper's axis.
 */
interface AuthLogger {
    /** The point of [targetView] that is to line up with the reference point. */
    fun distanceToView(targetView: View, helper: OrientationHelper): Int

    /** The reference point of the list. */
    fun startAfterPadding(helper: OrientationHelper): Int
}
