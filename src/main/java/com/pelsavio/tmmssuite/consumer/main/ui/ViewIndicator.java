/*
 * Horizontal, centered row of dot images marking which page is current. setIndicatorViewNum
 * rebuilds the row with one ImageView per dot and keeps them in indicatorViews. setCurrentIndex
 * then swaps images so only the chosen dot shows the selected drawable.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ViewIndicator extends LinearLayout {

    /** 切换点数目 */
    public int itemCount;
    /**
     * Gap in pixels before every dot except the first; read only when setIndicatorViewNum builds
     * the dots.
     */
    public int marginLeft = 20;
    public final ArrayList<ImageView> indicatorViews = new ArrayList<>();

    public ViewIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * 设置选中项
     *
     * @param currentIndex 选中项索引[0,viewNumber)
     */
    public void setCurrentIndex(int currentIndex) {
        // An index outside [0, itemCount) leaves every dot unselected; itemCount must not exceed
        // indicatorViews.size(), or get throws.
        for (int i = 0; i < itemCount; i++) {
            if (i == currentIndex) {
                (indicatorViews.get(i)).setImageResource(2131231662);
            } else {
                (indicatorViews.get(i)).setImageResource(2131231660);
            }
        }
    }

    /**
     * the point 's number of the indicator
     *
     * @param num :the point 's num
     */
    public void setIndicatorViewNum(int num) {
        // Old dots are removed first, so calling again replaces the row instead of extending it;
        // num 0 leaves an empty row.
        removeAllViews();
        indicatorViews.clear();
        itemCount = num;

        for (int i = 0; i < num; i++) {
            ImageView imageView = new ImageView(getContext());
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            // Example: num 3 with margin 20 gives dot 0 selected with no margin, and dots 1 and 2
            // unselected with leftMargin 20.
            if (0 == i) {
                imageView.setImageResource(2131231662);
            } else {
                params.leftMargin = marginLeft;
                imageView.setImageResource(2131231660);
            }

            indicatorViews.add(imageView);
            addView(imageView, params);
        }
    }

    /**
     * set the margin between points
     *
     * @param marginLeft the margin in pixels
     */
    public void setMarginLeft(int marginLeft) {
        // Affects only dots created by later setIndicatorViewNum calls.
        this.marginLeft = marginLeft;
    }
}
