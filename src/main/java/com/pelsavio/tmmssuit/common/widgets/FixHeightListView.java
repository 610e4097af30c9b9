/*
 * Resizes the list while it draws so that its layout height equals the summed heights of all rows
 * plus dividers. Rows that have not been measured are estimated from the first child's height.
 */
package com.pelsavio.tmmssuit.common.widgets;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.log.AppLog;

public class FixHeightListView extends ListView {
    private static final String TAG = FixHeightListView.class.getSimpleName();

    /**
     * The height applied on the last change; layout params are only rewritten when a newly
     * computed sum differs from it.
     */
    private int lastTotalHeight = 0;
    /**
     * One cached height per adapter item, each including the divider; it stays allocated across
     * draws.
     */
    private int[] itemHeights;

    protected FixHeightListView() {
        super(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // On the first draw every entry is seeded with the first child's height. For example, 5
        // items with a 40px row and a 2px divider start at a total of 5 × 42 = 210.
        if (itemHeights == null) {
            itemHeights = new int[getCount()];
            View child = getChildAt(0);

            // The array is already allocated at this point, so on later draws the seeding step is
            // skipped even though this draw found no child.
            if (child == null) {
                super.onDraw(canvas);
                return;
            }
            for (int i = 0; i < itemHeights.length; i++) {
                itemHeights[i] = child.getHeight() + getDividerHeight();
            }
        }
        // Entries are refreshed from the views currently attached, indexed by child position.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            itemHeights[i] = child.getHeight() + getDividerHeight();
        }

        int totalHeight = 0;
        for (int i = 0; i < itemHeights.length; i++) {
            totalHeight += itemHeights[i];
        }

        // Setting layout params requests a new layout. Comparing with the last total means this
        // happens only when the sum moves, not on every draw.
        if (lastTotalHeight != totalHeight) {
            AppLog.info(TAG, "Refresh ListView height: " + totalHeight);
            ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
            if (null != layoutParams) {
                layoutParams.height = totalHeight;
                this.setLayoutParams(layoutParams);
            }
            lastTotalHeight = totalHeight;
        }
        super.onDraw(canvas);
    }
}
