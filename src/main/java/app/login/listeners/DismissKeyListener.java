/*
 * Gives many dialogs their key handling from one class, chosen by an integer passed at
 * construction. Key code 4 is Android's KEYCODE_BACK and 84 is KEYCODE_SEARCH. Depending on the
 * branch, the dialog is dismissed by back, by back or search, or never, and the return value
 * decides whether the dialog's own key handling still runs.
 */
package app.login.listeners;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.pelsavio.tmmssuite.consumer.login.ui.WelcomeActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.SsoLoginActivity;
import com.pelsavio.tmmssuite.consumer.scanner.DeviceScanActivity;

import app.log.Logger2;

public final class DismissKeyListener implements DialogInterface.OnKeyListener {
    /**
     * Selects the branch in onKey; values 0 to 11 are listed and anything else uses the default.
     */
    public final /* synthetic */ int type;

    public /* synthetic */ DismissKeyListener(int i) {
        this.type = i;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (this.type) {
            case 0:
                int i = WelcomeActivity.DEFAULT_CODE;
                // Cases 0 and 3 consume back and search without dismissing, so neither key closes
                // these dialogs.
                return event.getKeyCode() == 84 || event.getKeyCode() == 4;
            case 1:
                // Cases 1 and 11 and the default dismiss on back or search and consume them; they
                // read the code from the event, not the keyCode parameter.
                if (event.getKeyCode() == 84 || event.getKeyCode() == 4) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            case 2:
                int i2 = SsoLoginActivity.NO_PAGE;
                // Cases 2 and 4 consume every key, not only back, so all other keys are blocked
                // from the dialog.
                if (keyCode == 4) {
                    dialog.dismiss();
                }
                return true;
            case 3:
                int i3 = SsoLoginActivity.NO_PAGE;
                return event.getKeyCode() == 84 || event.getKeyCode() == 4;
            case 4:
                int i4 = SsoLoginActivity.NO_PAGE;
                if (keyCode == 4) {
                    dialog.dismiss();
                }
                return true;
            case 5:
                if (keyCode == 4) {
                    dialog.dismiss();
                    // Case 5 also logs the back press as a user cancel under the "TransferLicense"
                    // tag.
                    Logger2.m("TransferLicense", "user canceled");
                    return true;
                }
                return false;
            case 6:
                String s5 = DeviceScanActivity.TAG;
                // Case 6 consumes nothing, leaving all keys to the dialog's own handling.
                return false;
            case 7:
                // Cases 7 to 10 are identical: only back dismisses and is consumed.
                if (keyCode == 4) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            case 8:
                if (keyCode == 4) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            case 9:
                if (keyCode == 4) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            case 10:
                if (keyCode == 4) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            case 11:
                if (event.getKeyCode() == 84 || event.getKeyCode() == 4) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            default:
                if (event.getKeyCode() == 84 || event.getKeyCode() == 4) {
                    dialog.dismiss();
                    return true;
                }
                return false;
        }
    }
}
