/*
 * Click handler for Login's dialogs, where the button field, not the clicked id, picks the action.
 * Values 0 and 1 close the dialog and Login. Values 2 and 4 continue through
 * Login.navigateAfterLogin. Values 3 and 5 replace Login with the TransferLicense screen. Any
 * other value closes the dialog and opens the main screen with false.
 */
package app.login.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.consumer.main.ui.TransferLicense;

public final class LoginDialogClickListener implements DialogInterface.OnClickListener {

    public final int button;
    public final Login login;


    public LoginDialogClickListener(Login login, int button) {
        this.button = button;
        this.login = login;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        final Login a = this.login;
        switch (button) {
            case 0:
                dialog.dismiss();
                a.finish();
                break;
            case 1:
                dialog.dismiss();
                a.finish();
                break;
            case 2:
                Login.navigateAfterLogin(a);
                dialog.dismiss();
                break;
            case 3:
                {
                    Intent intent = new Intent();
                    intent.setClass(a, TransferLicense.class);
                    // finish only schedules Login's closing, so startActivity below still runs
                    // from Login, and Login is gone once the new screen shows.
                    a.finish();
                    a.startActivity(intent);
                    dialog.dismiss();
                }
                break;
            case 4:
                Login.navigateAfterLogin(a);
                dialog.dismiss();
                break;
            case 5:
                {
                    Intent intent = new Intent();
                    intent.setClass(a, TransferLicense.class);
                    a.finish();
                    a.startActivity(intent);
                    dialog.dismiss();
                }
                break;
            default:
                dialog.dismiss();
                // Unlike the other cases, the dialog is dismissed before navigating.
                a.openMainScreen(false);
        }

    }
}
