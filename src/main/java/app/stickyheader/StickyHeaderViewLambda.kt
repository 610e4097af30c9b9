/*
 * Defers a call to StickyHeaderLinearLayoutManager.y with the stored manager, view, position,
 * layout params and recycler until invoke runs, then returns its result. With no mode, every
 * invoke makes the same call.
 */
package app.stickyheader

import android.view.View
import androidx.recyclerview.widget.p0_2
import androidx.recyclerview.widget.w0_2
import com.airbnb.epoxy.stickyheader.StickyHeaderLinearLayoutManager
import kotlin.jvm.functions.Function0

class StickyHeaderViewLambda(
    private val manager: StickyHeaderLinearLayoutManager,
    private val view: View,
    private val position: Int,
    private val layoutParams: p0_2,
    private val recycler: w0_2
) : Function0<Any?> {

    override fun invoke(): Any? {
        return StickyHeaderLinearLayoutManager.y(manager, view, position, layoutParams, recycler)
    }
}
