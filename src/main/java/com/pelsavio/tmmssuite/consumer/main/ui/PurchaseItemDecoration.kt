/*
 * Spaces the items of a horizontal purchase list. The first position gets a 20dp left inset and
 * every later one 12dp. The position at the last index of activity.presenter.pendingSkus also gets
 * a 20dp right inset.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.log.AppGlobals
import app.util.AppUtils

class PurchaseItemDecoration(val activity: PurchaseActivity) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildLayoutPosition(view)
        // 设置item左右间隔
        if (position == 0) {
            // 第一个item左边距
            outRect.left = AppUtils.dpToPx(AppGlobals.appContext, 20f)
        } else {
            outRect.left = AppUtils.dpToPx(AppGlobals.appContext, 12f)
        }

        // 给最后一个item设置右边距
        if (position == (activity.presenter.pendingSkus.size - 1)) {
            outRect.right = AppUtils.dpToPx(AppGlobals.appContext, 20f)
        }

    }
}
