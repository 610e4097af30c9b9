/*
 * Touch listener that hides the soft keyboard on the given LockScreenActivity whenever a touch
 * reaches it. The kind value selects one of three branches, but all three do the same thing. Each
 * returns false, so the touch still goes on to the view's normal handling.
 */
package app.receiver;

import android.view.MotionEvent;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenActivity;

public final class LockScreenTouchListener implements View.OnTouchListener {
    public final int kind;
    public final LockScreenActivity activity;

    public LockScreenTouchListener(LockScreenActivity lockScreenActivity, int n) {
        this.kind = n;
        this.activity = lockScreenActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.kind == 0) {
            String tag = LockScreenActivity.TAG;
            this.activity.hideKeyboard();
            return false;
        }
        if (this.kind == 1) {
            String tag = LockScreenActivity.TAG;
            this.activity.hideKeyboard();
            return false;
        }
        String tag = LockScreenActivity.TAG;
        this.activity.hideKeyboard();
        return false;
    }
}
