/*
 * A dialog cancel listener tied to one Activity: any cancel of the dialog it is set on ends that
 * Activity.
 */
package progress;

import android.app.Activity;
import android.content.DialogInterface;

/** Cancelling a screen's loading dialog leaves the screen. */
public final class ProgressCancelListener implements DialogInterface.OnCancelListener {

    private final Activity activity;
    private final int mode;

    public ProgressCancelListener(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // finish only asks the system to close the Activity; the call returns at once.
        activity.finish();
    }
}
