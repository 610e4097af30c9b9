package app.receiver;

import android.app.Activity;
import android.content.DialogInterface;

import com.pelsavio.tmmssuite.permission.DeviceAdminHelper;

/**
 * Positive button of the uninstall-protection dialog that LostDeviceProtectionFragment shows in
 * startAdminActiveProcess: it closes the dialog and opens the system page that activates the app
 * as device administrator. Kind 0 is the only kind its caller gives.
 */
public final class DialogDecorClickListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final int kind;

    public DialogDecorClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        DeviceAdminHelper.requestAdmin(activity);
    }
}
