package app.guide

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelsavio.tmmssuite.consumer.main.ui.guide.FeaturesGuideView
import app.util.AppUtils

/**
 * adapterCount must equal the adapter's item count, or the last-card margin lands on the wrong
 * card or none.
 */
class FeaturesGuideItemDecoration(val v: FeaturesGuideView, val adapterCount: Int) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Get the item's position
        val position = parent.getChildLayoutPosition(view)

        // Check the position and set the appropriate padding
        if (position == 0) {
            outRect.left = AppUtils.dpToPx(v.context, 16f) // 16dp for the first card
        } else {
            outRect.left = AppUtils.dpToPx(v.context, 10f) // 10dp spacing between other cards
        }
        // A single card matches both checks and gets 16dp on each side.
        if (position == adapterCount - 1) {
            outRect.right = AppUtils.dpToPx(v.context, 16f) // 16dp for the last card
        }
    }
}
