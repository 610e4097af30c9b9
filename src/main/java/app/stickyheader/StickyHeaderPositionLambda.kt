/*
 * Calls StickyHeaderLinearLayoutManager.A or B with the stored manager, position, layout params
 * and recycler, and returns the result unchanged. Mode 0 selects A; every other mode, negatives
 * included, selects B.
 */
package app.stickyheader

import androidx.recyclerview.widget.p0_2
import androidx.recyclerview.widget.w0_2
import com.airbnb.epoxy.stickyheader.StickyHeaderLinearLayoutManager
import kotlin.jvm.functions.Function0

class StickyHeaderPositionLambda(
    private val manager: StickyHeaderLinearLayoutManager,
    private val position: Int,
    private val layoutParams: p0_2,
    private val recycler: w0_2,
    private val mode: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (mode) {
            0 -> StickyHeaderLinearLayoutManager.A(manager, position, layoutParams, recycler)
            else -> StickyHeaderLinearLayoutManager.B(manager, position, layoutParams, recycler)
        }
    }
}
