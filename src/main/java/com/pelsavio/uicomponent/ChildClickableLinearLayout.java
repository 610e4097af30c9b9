package com.pelsavio.uicomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/** A LinearLayout whose children can be made not to take touches (e.g. while a feature is locked). */
public class ChildClickableLinearLayout extends LinearLayout {
    private boolean childClickable = true;

    public ChildClickableLinearLayout(Context context) {
        super(context);
    }

    public ChildClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildClickable(boolean clickable) {
        childClickable = clickable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !childClickable || super.onInterceptTouchEvent(ev);
    }
}
