/*
 * Builds a two-state switch from a LinearLayout that holds a thumb ImageView it adds itself. The
 * track image is the layout background and follows checked, and the thumb shows a held image while
 * pressed. Lifting the finger flips checked through setChecked, which slides the thumb to the left
 * or right end by changing its left margin, then notifies both listener kinds. onLayout places the
 * thumb at currentPos using measured widths. When enabled is false, set by setCanChange or
 * setChangeStatus, touches are ignored.
 */
package com.pelsavio.tmmssuite.consumer.uicomponent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelsavio.tmmspersonal.R;

import ui.callbacks.OnSwitcherChangedListener;

public class Switcher extends LinearLayout {
    public boolean checked;
    public int currentPos;
    public boolean enabled;
    public OnSwitcherChangedListener listener;
    public boolean listeningEnabled;
    public ImageView thumb = null;
    public int thumbOffResource = -1;
    public int thumbOnResource = -1;
    public int thumbWidth;
    public int trackOffResource = -1;
    public int trackOnResource = -1;
    public int trackWidth;
    public OnCheckedChangeListener checkedChangeListener;

    /** The plain listener form: told each time the user toggles the switch. */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(View switcher, boolean isChecked);
    }

    public Switcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.listener = null;
        this.currentPos = 0;
        this.checked = true;
        this.enabled = true;
        // Programmatic setChecked calls reach listener only after setListeningSetEnable(true);
        // taps reach it whenever it is non-null.
        this.listeningEnabled = false;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Switcher);
        // Attribute 0 sets the initial checked value; when absent it is false, replacing the true
        // assigned above.
        this.checked = a.getBoolean(0, false);
        this.thumbOffResource = a.getResourceId(3, 2131231107);
        this.thumbOnResource = a.getResourceId(2, 2131231106);
        this.trackOnResource = a.getResourceId(1, 2131231105);
        this.trackOffResource = a.getResourceId(1, 2131231104);
        a.recycle();
        this.thumb = new ImageView(context);
        LayoutParams params = new LayoutParams(-2, -2);
        params.gravity = 3;
        // The widths come from decoding the images, so setChecked can position the thumb before
        // the first layout; onLayout later replaces them with measured widths.
        this.thumbWidth = BitmapFactory.decodeResource(getResources(), this.thumbOffResource).getWidth();
        this.trackWidth = BitmapFactory.decodeResource(getResources(), this.trackOnResource).getWidth();
        setBackgroundResource(this.checked ? this.trackOnResource : this.trackOffResource);
        this.thumb.setBackgroundResource(this.thumbOffResource);
        addView(this.thumb, params);
        setOrientation(1);
        setClickable(true);
    }

    private void setCurrentPos(float step) {
        if (step <= 0.0f) {
            this.currentPos = 0;
        } else if (step >= ((float) (this.trackWidth - this.thumbWidth))) {
            this.currentPos = this.trackWidth - this.thumbWidth;
        } else {
            this.currentPos = (int) step;
        }
        LayoutParams params = new LayoutParams(-2, -2);
        params.gravity = 3;
        params.setMargins(this.currentPos, 0, 0, 0);
        this.thumb.setLayoutParams(params);
        requestLayout();
    }

    private void setHold(boolean hold) {
        this.thumb.setBackgroundResource(hold ? this.thumbOnResource : this.thumbOffResource);
        invalidate();
    }

    public int getControllerWidth() {
        if (this.thumb != null) {
            return this.thumb.getWidth();
        }
        return 0;
    }

    @Override
    public final void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setChecked(this.checked);
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setCheckable(true);
        info.setChecked(this.checked);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        this.trackWidth = getMeasuredWidth();
        this.thumbWidth = this.thumb.getMeasuredWidth();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Every child is placed at currentPos using the thumb's measured width and height,
            // ignoring the l and t arguments.
            child.layout(this.currentPos, 0, this.currentPos + this.thumbWidth, this.thumb.getMeasuredHeight());
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        getParent();
        // Returning false while disabled lets the event go to other handlers; otherwise every
        // event is consumed.
        if (!this.enabled) {
            return false;
        }
        switch (event.getAction()) {
            // On a down action (0), the thumb switches to its held image.
            case 0:
                setHold(true);
                break;
            case 1:
                // On an up action (1), the state flips. setChecked resets the thumb image, moves
                // it, and may itself call listener with false before this call passes true as the
                // last argument.
                setChecked(!this.checked);
                if (this.listener != null) {
                    this.listener.onSwitcherChanged(this, this.checked, true);
                }
                if (this.checkedChangeListener != null) {
                    this.checkedChangeListener.onCheckedChanged(this, this.checked);
                }
                break;
            case 3:
                // On a cancel action (3), only the held image is dropped, and checked keeps its
                // value.
                setHold(false);
                break;
        }
        return true;
    }

    public void setCanChange(boolean canChange) {
        this.enabled = canChange;
        if (!canChange) {
            // Disabling shows the off track without changing checked; enabling again leaves the
            // track as it is.
            setBackgroundResource(this.trackOffResource);
        }
        invalidate();
    }

    public void setChangeStatus(boolean canChange) {
        this.enabled = canChange;
        if (!canChange) {
            if (this.checked) {
                // Unlike setCanChange, the disabled look here follows checked and uses the held
                // thumb image for a checked switch.
                this.thumb.setBackgroundResource(this.thumbOnResource);
                setBackgroundResource(this.trackOnResource);
            } else {
                this.thumb.setBackgroundResource(this.thumbOffResource);
                setBackgroundResource(this.trackOffResource);
            }
        }
        invalidate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            setBackgroundResource(this.trackOnResource);
        } else {
            setBackgroundResource(this.trackOffResource);
        }
        this.thumb.setBackgroundResource(this.thumbOffResource);
        if (!checked) {
            this.currentPos = 0;
        } else {
            this.currentPos = this.trackWidth - this.thumbWidth;
        }
        // currentPos is computed just above and passed back through setCurrentPos, which clamps it
        // and sets the thumb's margin.
        setCurrentPos((float) this.currentPos);
        if (this.listeningEnabled) {
            this.listener.onSwitcherChanged(this, checked, false);
        }
        invalidate();
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    public void setListeningSetEnable(boolean enable) {
        this.listeningEnabled = enable;
    }
}
