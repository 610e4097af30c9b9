/*
 * A LinearLayoutManager created without a context, whose vertical scrolling stays off until
 * verticalScrollEnabled is set and whose layout pass survives index errors.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SafeLinearLayoutManager(orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(null, orientation, reverseLayout) {
    var verticalScrollEnabled: Boolean = false  //是否允许在y轴滑动

    override fun canScrollVertically(): Boolean {
        return verticalScrollEnabled && super.canScrollVertically()
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // An IndexOutOfBoundsException from the base layout is printed and dropped, so that pass
        // ends early instead of crashing the app.
        try {
            super.onLayoutChildren(recycler, state)
        } catch (exception: IndexOutOfBoundsException) {
            exception.printStackTrace()
        }

    }
}
