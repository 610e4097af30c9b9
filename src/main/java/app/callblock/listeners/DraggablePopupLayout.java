/*
 * Lets the user drag a floating call-check popup window around the screen. onTouchEvent hides the
 * drag hint on contact, dismisses the popup on an outside touch, and passes other events to
 * handleTouchEvent. A down event records the raw finger position and the window position. Each
 * move adds the finger's offset to that start position, updates the window layout and saves the
 * coordinates to the key-value store.
 */
package app.callblock.listeners;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.callblock4.EmergencyContactStore;

import com.tencent.mmkv.MMKV;
import com.pelsavio.callblock.ui.CallCheckResultPopupView;

import app.log.Logger2;

public final class DraggablePopupLayout extends FrameLayout {

    /**
     * Raw screen coordinates and the window position are captured on ACTION_DOWN, and move events
     * compute their offsets against them.
     */
    public float touchStartX;
    public float touchStartY;
    public int windowStartX;
    public int windowStartY;
    public final CallCheckResultPopupView popupView;

    public DraggablePopupLayout(CallCheckResultPopupView popupView, Context context) {
        super(context);
        this.popupView = popupView;

        View.inflate(getContext(), 2131558925, this);
    }

    /**
     * Handles touch events for dragging the popup
     */
    public final void handleTouchEvent(MotionEvent event) {
        CallCheckResultPopupView popupView = this.popupView;
        int action = event.getAction();
        // The action codes are 0 for ACTION_DOWN, 1 for ACTION_UP and 2 for ACTION_MOVE; every
        // other code is ignored.
        if (action != 0) {
            if (action == 1) {
                Logger2.debug("com.pelsavio.callblock.ui.CallCheckResultPopupView", "Action Up");
                return;
            } else if (action != 2) {
                return;
            } else {
                Logger2.debug("com.pelsavio.callblock.ui.CallCheckResultPopupView", "Action Move");
                // The new position is the start position plus the finger's travel. For example, a
                // window at x 100 touched at raw x 300 and dragged to 350 moves to x 150.
                popupView.layoutParams.x = windowStartX + (int) (event.getRawX() - touchStartX);
                popupView.layoutParams.y = windowStartY + (int) (event.getRawY() - touchStartY);
                popupView.windowManager.updateViewLayout(popupView.contentView, popupView.layoutParams);
                int x = popupView.layoutParams.x;
                MMKV data = EmergencyContactStore.store;
                // Every move writes the position to the store, so the last spot is kept after the
                // popup closes.
                data.putInt("callDialog_position_x", x);
                data.putInt("callDialog_position_y", popupView.layoutParams.y);
                return;
            }
        }
        Logger2.debug("com.pelsavio.callblock.ui.CallCheckResultPopupView", "Action Down");
        WindowManager.LayoutParams layoutParams = this.popupView.layoutParams;
        windowStartX = layoutParams.x;
        windowStartY = layoutParams.y;
        touchStartX = event.getRawX();
        touchStartY = event.getRawY();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        CallCheckResultPopupView popupView = this.popupView;
        View dragHintLayout = popupView.dragHintLayout;
        if (dragHintLayout != null && dragHintLayout.getVisibility() == 0) {
            popupView.dragHintLayout.setVisibility(8);
        }
        // A down event outside the view bounds still starts a drag; only code 4, ACTION_OUTSIDE,
        // dismisses the popup.
        if (event.getAction() != 0 || (x >= 0 && x < getWidth() && y >= 0 && y < getHeight())) {
            if (event.getAction() == 4) {
                popupView.dismiss();
            } else {
                handleTouchEvent(event);
            }
        } else {
            handleTouchEvent(event);
        }
        return true;
    }
}
