/*
 * Handles a button of a dialog shown by LostDeviceProtectionFragment, with mode choosing the
 * action: re-check the locate switch, turn locating off, or close the dialog.
 */
package app.receiver;

import android.content.DialogInterface;

public final class CheckBoxDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final LostDeviceProtectionFragment fragment;

    public CheckBoxDialogClickListener(LostDeviceProtectionFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                this.fragment.locateSwitch.setChecked(true);
                break;
            case 1:
                this.fragment.locateSwitch.setChecked(false);
                this.fragment.setLocateEnabled(false);
                break;
            // Any mode other than 0 or 1 also clears pendingPermissionPrompt after dismissing.
            default:
                dialog.dismiss();
                this.fragment.pendingPermissionPrompt = false;
                break;
        }
    }
}
