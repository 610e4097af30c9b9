package com.pelsavio.tmmssuite.consumer.main.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils

class FooterItemDecoration(val activity :MainActivity,val footer: MainUIDemoFooter) : RecyclerView.ItemDecoration(){


    /**
     * The first item gets an 18dp left margin and the others a 10dp gap. The last item also gets
     * an 18dp right margin, so a single item has 18dp on both sides. The last index comes from
     * footer.featuresArray, so that list must match the adapter's item count.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemPosition = parent.getChildLayoutPosition(view);
        if (itemPosition == 0) {
            outRect.left = AppUtils.dpToPx(activity, 18f);
        } else {
            outRect.left = AppUtils.dpToPx(activity, 10f);
        }
        if (itemPosition == footer.featuresArray.size - 1) {
            outRect.right = AppUtils.dpToPx(activity, 18f);
        }
    }
}
