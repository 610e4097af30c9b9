/*
 * Click listener that backs up a support cache file with code 103 through SupportLogManager and
 * then hides the lock screen overlay.
 */
package app.receiver;

import android.view.View;

import app.lock4.SupportLogManager;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenActivity;

public final class LockScreenSupportClickListener implements View.OnClickListener {
    public final LockScreenActivity activity;

    public LockScreenSupportClickListener(LockScreenActivity lockScreenActivity) {
        this.activity = lockScreenActivity;
    }

    @Override
    public void onClick(View view) {
        LockScreenActivity activity = this.activity;
        // A manager is constructed from the activity ahead of the static backupCacheFile call, and
        // the instance itself is not kept.
        new SupportLogManager(activity);
        SupportLogManager.backupCacheFile(103);
        String tag = LockScreenActivity.TAG;
        activity.hideOverlay();
    }
}
