/*
 * Dialog click handler that leaves either the account base-info page (mode 0) or the Login screen
 * (any other mode) for the license-transfer screen, passing gkKey as the GK_KEY extra. Both
 * branches dismiss the dialog, cast the host to the mode's screen type and finish it, then start
 * the transfer screen from the target context. The which argument is ignored.
 */
package app.account.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountBaseInfoPageActivity;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.consumer.main.ui.TransferLicense;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public final class TransferLicenseDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final TrackedActivity hostActivity;
    public final String gkKey;
    public final TrackedActivity targetContext;

    public TransferLicenseDialogClickListener(TrackedActivity hostActivity, String gkKey, TrackedActivity targetContext, int mode) {
        this.mode = mode;
        this.hostActivity = hostActivity;
        this.gkKey = gkKey;
        this.targetContext = targetContext;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {

        switch (this.mode) {
            case 0: {

                dialogInterface.dismiss();
                Intent intent = new Intent();
                intent.putExtra("GK_KEY", this.gkKey);
                CreateAccountBaseInfoPageActivity targetContext = (CreateAccountBaseInfoPageActivity) this.targetContext;
                // finish only schedules the host's teardown, so the target can still start the
                // transfer screen right after, even when host and target are the same activity.
                intent.setClass(targetContext, TransferLicense.class);
                ((CreateAccountBaseInfoPageActivity) this.hostActivity).finish();
                targetContext.startActivity(intent);

                return;
            }
            default: {

                dialogInterface.dismiss();
                Intent intent = new Intent();
                intent.putExtra("GK_KEY", this.gkKey);
                Login targetContext = (Login) this.targetContext;
                intent.setClass(targetContext, TransferLicense.class);
                ((Login) this.hostActivity).finish();
                targetContext.startActivity(intent);

                return;
            }
        }
    }
}
