/*
 * Sets per-item offsets for a grid RecyclerView in one of two modes, chosen by mode. Mode 0 splits
 * spacing evenly across spanCount columns, with spacing above the first row and below every item.
 * Any other mode compares the constructor's spanCount, used as a total width, against spacing
 * times the layout manager's span count, and spreads the leftover evenly.
 */
package app.guide.listener

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val mode: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        when (mode) {
            0 -> with(parent) {
                // 间距
                val position = getChildAdapterPosition(view)
                val column = position % spanCount

                // Example with spanCount 3 and spacing 30: columns get left/right of 30/10, 20/20
                // and 10/30, so every gap between columns and each outer edge is 30.
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount
                // 头
                if (position < spanCount) {
                    outRect.top = spacing
                }
                // 底
                outRect.bottom = spacing
            }

            else -> with(parent) {
                // 间距
                val lManager = layoutManager
                if (lManager is GridLayoutManager) {
                    val num = lManager.spanCount
                    val itemWidth = spacing * num
                    // When the width does not exceed the items' combined width, no offsets are
                    // written.
                    if (spanCount > itemWidth) {
                        // Example with spanCount 1000, spacing 300 and 3 spans: itemWidth is 900,
                        // avg is 100/6 = 16, and left is 16 + (1000 - 96 - 900)/2 = 18, so left
                        // takes half of the integer-division remainder.
                        val avg = (spanCount - itemWidth) / (num * 2)
                        val left = avg + (spanCount - avg * num * 2 - itemWidth) / 2
                        val right = avg
                        //左边 与 右边
                        if (getChildAdapterPosition(view) % num == 0) {
                            outRect.left = left
                            outRect.right = right
                        } else if (getChildAdapterPosition(view) % num == 1) {
                            outRect.left = right
                            outRect.right = left
                        } else {
                            outRect.left = right
                            outRect.right = right
                        }
                    }
                }
            }
        }
    }
}
