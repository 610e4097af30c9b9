package app.lock.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener whose mode is fixed at construction. Only mode 0 acts, and it always returns
 * false, so the touched view still handles the event normally.
 */
public final class ScrollTouchListener implements View.OnTouchListener {
    public final int action;

    public ScrollTouchListener(int action) {
        this.action = action;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (this.action) {
            case 0:
                // Stops the parent from intercepting the gesture, so a nested scrolling view keeps
                // the touch stream.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            default:
                return false;
        }
    }
}
