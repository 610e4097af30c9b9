/*
 * Grid layout manager whose vertical scrolling can be turned off through scrollEnabled. The flag
 * starts false, so the list does not scroll vertically until the flag is set.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class ScrollControlGridLayoutManager extends GridLayoutManager {
    public boolean scrollEnabled;

    public ScrollControlGridLayoutManager(int i) {
        super(null, i);
    }

    @Override
    public final boolean canScrollVertically() {
        if (this.scrollEnabled) {
            return super.canScrollVertically();
        }
        return false;
    }

    // index errors during layout are logged instead of crashing
    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only IndexOutOfBoundsException is caught; any other exception from the layout pass
            // still propagates.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
