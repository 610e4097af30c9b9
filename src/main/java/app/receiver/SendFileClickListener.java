/*
 * Click listener that shows the locked state on the given LockScreenActivity, binds that activity
 * to the EventBus, and starts an activity for the support tool's send-file action through
 * Logger2.startActivitySafely. Any Exception from these steps is printed and swallowed, so none
 * propagates to the view's click handling.
 */
package app.receiver;

import android.content.Intent;
import android.view.View;

import app.log.Logger2;
import app.coroutine.EventBus;
import app.util.AppUtils;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenActivity;

public final class SendFileClickListener implements View.OnClickListener {
    public final LockScreenActivity activity;

    public SendFileClickListener(LockScreenActivity lockScreenActivity) {
        this.activity = lockScreenActivity;
    }

    @Override
    public void onClick(View view) {
        LockScreenActivity activity = this.activity;
        try {
            LockScreenActivity.showLockedState(activity);
            EventBus.getInstance().bind(activity);
            Intent intent = new Intent("com.pelsavio.tmmssuite.supporttool.ACTION_SEND_FILE_TO_CTIS");
            int n = AppUtils.SEND_FLAGS;
            Logger2.startActivitySafely(activity, intent);
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }
}
