/*
 * Click listener for the lock screen retry action. Its only effect is calling hideOverlay on the
 * LockScreenActivity passed to its constructor.
 */
package app.receiver;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenActivity;

public final class LockScreenRetryClickListener implements View.OnClickListener {
    public final LockScreenActivity activity;

    public LockScreenRetryClickListener(LockScreenActivity lockScreenActivity) {
        this.activity = lockScreenActivity;
    }

    @Override
    public void onClick(View view) {
        String tag = LockScreenActivity.TAG;
        this.activity.hideOverlay();
    }
}
