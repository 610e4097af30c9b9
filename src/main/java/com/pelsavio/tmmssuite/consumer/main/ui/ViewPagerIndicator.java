/*
 * Frame that stacks a full-size CustomViewPager under a ViewIndicator pinned to the bottom center.
 * Both children are created and added during construction, pager first, so the indicator draws on
 * top.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

public class ViewPagerIndicator extends FrameLayout {

    /**
     * getContext() works in this initializer because field initializers run after the super
     * constructor has stored the context.
     */
    public final CustomViewPager viewPager = new CustomViewPager(this.getContext(), null);
    public final ViewIndicator indicator;
    public int bottomMargin = 0;
    public int leftMargin = 20;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addView(viewPager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new ViewIndicator(this.getContext(), null);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // bottomMargin is still 0 here, and setBottomMargin later only stores a value, so it does
        // not move the indicator.
        params.bottomMargin = bottomMargin;
        addView(indicator, params);
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public void setLeftMargin(int leftMargin) {
        // Only stores the value; nothing shown passes it to the indicator.
        this.leftMargin = leftMargin;
    }
}
