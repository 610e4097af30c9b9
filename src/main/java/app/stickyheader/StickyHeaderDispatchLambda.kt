/*
 * Calls one of six static StickyHeaderLinearLayoutManager methods with the stored manager and
 * header, and returns that method's result. Modes 0 to 4 each select one method. Any other mode,
 * negatives included, falls to x, so no mode value throws here.
 */
package app.stickyheader

import androidx.recyclerview.widget.w0_2
import com.airbnb.epoxy.stickyheader.StickyHeaderLinearLayoutManager
import kotlin.jvm.functions.Function0

// Forwards to one of the manager's accessors, chosen by mode.
class StickyHeaderDispatchLambda(
    private val manager: StickyHeaderLinearLayoutManager,
    private val header: w0_2,
    private val mode: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (mode) {
            0 -> StickyHeaderLinearLayoutManager.r(manager, header)
            1 -> StickyHeaderLinearLayoutManager.s(manager, header)
            2 -> StickyHeaderLinearLayoutManager.t(manager, header)
            3 -> StickyHeaderLinearLayoutManager.v(manager, header)
            4 -> StickyHeaderLinearLayoutManager.w(manager, header)
            else -> StickyHeaderLinearLayoutManager.x(manager, header)
        }
    }
}
