package uninstall;

import android.content.DialogInterface;

import com.pelsavio.tmmssuite.consumer.uninstall.Uninstall;

import app.sss.SssHelper;

/**
 * The buttons of the uninstall screen's "no password to check" dialog: 0 cancels the uninstall,
 * 1 drops device admin and uninstalls.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    private final Uninstall activity;
    private final int mode;

    public DialogClickListener(Uninstall activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (mode == 1) {
            SssHelper.removeDeviceAdmin(activity);
            activity.startUninstallIntent();
        }
        activity.finish();
    }
}
