/*
 * Shifts a target view sideways so its horizontal center lines up with an anchor view's center. It
 * does this by writing the target's left margin once a global layout pass has measured both views,
 * then unregisters itself. The three switch branches run the same steps, so the variant changes
 * nothing in the result.
 */
package ui.callbacks;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * Listener that horizontally centers the target view on the anchor view
 */
public final class CenterOnViewListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Only picks a switch branch; every branch computes the same margin.
     */
    public final int variant;
    public final View anchorView;
    public final View targetView;

    public CenterOnViewListener(View anchorView, View targetView, int i) {
        this.variant = i;
        this.anchorView = anchorView;
        this.targetView = targetView;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        // By the time a global layout callback runs, both views have been measured, so their
        // widths and screen positions are real values.
        switch (this.variant) {
            case 0:
                int[] iArr = new int[2];
                int[] iArr2 = new int[2];
                View view = this.anchorView;
                // Screen coordinates put both views in one frame even when they sit in different
                // parents; index 0 of the array is x.
                view.getLocationOnScreen(iArr);
                View view2 = this.targetView;
                view2.getLocationOnScreen(iArr2);
                int i = iArr[0];
                int i2 = i + (view.getMeasuredWidth() / 2);
                int i3 = iArr2[0];
                // Distance from the target's current left edge to the anchor's center. Example:
                // anchor at x=100 with width 200 has its center at 200; a target at x=50 gives
                // 150.
                int measuredWidth = i2 - i3;
                int measuredWidth2 = view2.getMeasuredWidth() / 2;
                ViewGroup.LayoutParams layoutParams = view2.getLayoutParams();
                LinearLayout.LayoutParams layoutParams2 = layoutParams instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) layoutParams : null;
                if (layoutParams2 != null) {
                    // Subtracting half the target width centers it. With a target width of 60, the
                    // margin is 150 - 30 = 120.
                    layoutParams2.leftMargin = measuredWidth - measuredWidth2;
                }
                view2.setLayoutParams(layoutParams2);
                // Removing the listener makes the margin change, and the layout pass it triggers,
                // happen only once. Removal goes through the target view's observer.
                view2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                return;
            case 1:
                int[] iArr3 = new int[2];
                int[] iArr4 = new int[2];
                View view3 = this.anchorView;
                view3.getLocationOnScreen(iArr3);
                View view4 = this.targetView;
                view4.getLocationOnScreen(iArr4);
                int i4 = iArr3[0];
                int i5 = i4 + (view3.getMeasuredWidth() / 2);
                int i6 = iArr4[0];
                int measuredWidth3 = i5 - i6;
                int measuredWidth4 = view4.getMeasuredWidth() / 2;
                ViewGroup.LayoutParams layoutParams3 = view4.getLayoutParams();
                LinearLayout.LayoutParams layoutParams4 = layoutParams3 instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) layoutParams3 : null;
                if (layoutParams4 != null) {
                    layoutParams4.leftMargin = measuredWidth3 - measuredWidth4;
                }
                view4.setLayoutParams(layoutParams4);
                view4.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                return;
            default:
                int[] iArr5 = new int[2];
                int[] iArr6 = new int[2];
                View view5 = this.anchorView;
                view5.getLocationOnScreen(iArr5);
                View view6 = this.targetView;
                view6.getLocationOnScreen(iArr6);
                int i7 = iArr5[0];
                int i8 = i7 + (view5.getMeasuredWidth() / 2);
                int i9 = iArr6[0];
                int measuredWidth5 = i8 - i9;
                int measuredWidth6 = view6.getMeasuredWidth() / 2;
                ViewGroup.LayoutParams layoutParams5 = view6.getLayoutParams();
                LinearLayout.LayoutParams layoutParams6 = layoutParams5 instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) layoutParams5 : null;
                if (layoutParams6 != null) {
                    layoutParams6.leftMargin = measuredWidth5 - measuredWidth6;
                }
                view6.setLayoutParams(layoutParams6);
                view6.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                return;
        }
    }
}
