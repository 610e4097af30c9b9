/*
 * Every mode dismisses the dialog first and then either leaves the activity for a system settings
 * screen, starts push registration, or finishes the activity.
 */
package app.receiver;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity;

/**
 * Handles button clicks in the lost-device protection dialogs.
 */
public final class LostDeviceDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final LostDeviceProtectionActivity activity;

    public LostDeviceDialogClickListener(LostDeviceProtectionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final LostDeviceProtectionActivity activity = this.activity;
        switch (mode) {
            case 0:
                dialog.dismiss();
                // Set before leaving for sync settings; mode 5 opens the same screen without
                // setting this flag.
                activity.shouldCheckSettings = true;
                Intent intent = new Intent();
                intent.setAction("android.settings.SYNC_SETTINGS");
                activity.startActivity(intent);
                break;
            case 1:
                dialog.dismiss();
                activity.shouldCheckSettings = true;
                // The progress dialog stays up until RegistrationResultCallback dismisses it when
                // the registration result arrives; on failure that callback also sets
                // shouldCheckSettings back to false.
                activity.showProgressDialog();
                activity.jobManager.startRegisterToGCM(false);
                break;
            // Modes 2, 3, 4 and 6 share the same dismiss-then-finish steps.
            case 2:
                dialog.dismiss();
                activity.finish();
                break;
            case 3:
                dialog.dismiss();
                activity.finish();
                break;
            case 4:
                dialog.dismiss();
                activity.finish();
                break;
            case 5:
                dialog.dismiss();
                activity.startActivity(new Intent("android.settings.SYNC_SETTINGS"));
                break;
            case 6:
                dialog.dismiss();
                activity.finish();
                break;
            // Any mode above 6 opens the location source settings screen.
            default:
                dialog.dismiss();
                activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                break;
        }
    }
}
