/*
 * Dialog key listener for LostDeviceProtectionActivity: in every mode the search key finishes the
 * activity and other keys do nothing here.
 */
package app.receiver;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity;

public final class LostDeviceKeyListener implements DialogInterface.OnKeyListener {
    public final int mode;
    public final LostDeviceProtectionActivity activity;

    public LostDeviceKeyListener(LostDeviceProtectionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        final Activity activity = this.activity;
        switch (mode) {
            case 0:
                // Checked on keyCode alone, so both the down and the up event of one search press
                // call finish.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    activity.finish();
                }
                // Returning false even after finish leaves the key event unconsumed, so the
                // dialog's own key handling still runs for it, back key included.
                return false;
            case 1:
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    activity.finish();
                }
                return false;
            case 2:
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    activity.finish();
                }
                return false;
            case 3:
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    activity.finish();
                }
                return false;
            default:
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    activity.finish();
                }
                return false;
        }
    }
}
