package app.receiver;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.EditDeviceNameActivity;

/**
 * Key listener attached to the dialogs of {@link EditDeviceNameActivity}.
 *
 * <p>Finishes the activity when the user presses the search key (or, in mode 0, the back key)
 * while the dialog is showing.</p>
 */
public final class DeviceNameKeyListener implements DialogInterface.OnKeyListener {
    public final int mode;
    public final EditDeviceNameActivity activity;

    public DeviceNameKeyListener(EditDeviceNameActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Mode 0 consumes search and back and finishes the activity. Other modes finish on search
        // but return false, so the dialog still handles the key.
        switch (mode) {
            case 0: {
                // onKey fires for both key down and key up, so finish() can run twice for one
                // press.
                int code = event.getKeyCode();
                if (code != KeyEvent.KEYCODE_SEARCH && code != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                activity.finish();
                return true;
            }
            default: {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    activity.finish();
                }
                return false;
            }
        }
    }
}
