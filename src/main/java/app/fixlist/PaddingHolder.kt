/*
 * Sizes a spacer view when the holder is attached. The top padding is a tenth of the screen
 * height. The bottom padding takes the rest of the screen after fixed heights, the status bar and
 * twice the top padding.
 */
package app.fixlist


import com.pelsavio.tmmspersonal.R
import android.view.View
import app.dialog2.ResourceUtils
import app.log.AppGlobals
import app.util.AppUtils
import com.airbnb.epoxy.EpoxyHolder

class PaddingHolder : EpoxyHolder() {
    override fun bindView(itemView: View) {
        val context = AppGlobals.appContext
        val vPadding = itemView.findViewById<View>(R.id.v_padding)
        val padding = 0.10 * AppUtils.getScreenHeight(context)
        // Example: screen 2000 px at density 3, status bar 72 px and top 200 px. That gives 2000 −
        // 462 − 72 − 282 − 400 = 784 px bottom padding.
        vPadding.setPadding(
            0, padding.toInt(), 0,
            AppUtils.getScreenHeight(context)
                    - AppUtils.dpToPx(context, 154.0f).toInt()
                    - ResourceUtils.getStatusBarHeight(context)
                    - AppUtils.dpToPx(context, 94.0f).toInt()
                    - padding.toInt() * 2
        )
    }
}
