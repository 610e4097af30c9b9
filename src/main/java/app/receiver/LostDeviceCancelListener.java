/*
 * Every mode of this cancel listener, the default included, ends the activity with finish, so the
 * mode value changes nothing about the result and any int is accepted.
 */
package app.receiver;

import android.content.DialogInterface;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity;

/**
 * Finishes the {@link LostDeviceProtectionActivity} when one of its dialogs is cancelled.
 */
public final class LostDeviceCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final LostDeviceProtectionActivity activity;

    public LostDeviceCancelListener(LostDeviceProtectionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        final LostDeviceProtectionActivity activity = this.activity;
        // The dialog is not dismissed here; finishing the activity is the only step.
        switch (mode) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.finish();
                return;
            case 2:
                activity.finish();
                return;
            case 3:
                activity.finish();
                return;
            default:
                activity.finish();
                return;
        }
    }
}
