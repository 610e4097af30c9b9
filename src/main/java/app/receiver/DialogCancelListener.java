/*
 * Reacts to the cancelling of a dialog on behalf of one of several screens; mode picks the type
 * that target is cast to and the action taken. Most modes finish that activity, two reset a toggle
 * instead, and the two login modes first cancel a pending sign-in request. A mode paired with a
 * target of another type throws ClassCastException only when the dialog is cancelled, not at
 * construction.
 */
package app.receiver;

import android.content.DialogInterface;

import app.background.WebLoadingHelper;
import app.debug.AdvancedJafController;
import androidx.fragment.app.Fragment;
import com.pelsavio.optimizer.ui.AutoSaverActivity;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.EditDeviceNameActivity;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountBaseInfoPageActivity;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountPwdPageActivity;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.consumer.login.ui.SignInPopupActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.TransferLicense;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WifiScanResultActivity;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiCheckerActivity;
import com.pelsavio.tmmssuite.service.NetworkJobManager;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    /**
     * Selects the branch of onCancel and therefore the type that target must have.
     */
    public final int mode;
    public final Object target;

    public DialogCancelListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (mode) {
            case 0:
                ((EditDeviceNameActivity) target).finish();
                break;

            case 1:
                ((CreateAccountBaseInfoPageActivity) target).finish();
                break;

            case 2:
                ((CreateAccountPwdPageActivity) target).finish();
                break;

            // Mode 3 unchecks the auto-saver box so the option stays off, then dismisses the
            // dialog.
            case 3: {
                AutoSaverActivity autoSaverActivity = (AutoSaverActivity) target;

                autoSaverActivity.autoSaverCheckBox.setChecked(false);
                dialog.dismiss();
                break;
            }

            // Mode 4 only unchecks the mode switch; the dialog is not dismissed here and the
            // activity is not finished.
            case 4: {
                AdvancedJafController controller = (AdvancedJafController) target;

                controller.modeSwitcher.setChecked(false);
                break;
            }

            // The job manager may be null; the request is cancelled only when one exists, but the
            // activity is finished in both cases.
            case 5: {
                Login login = (Login) target;

                NetworkJobManager jobManager = login.jobManager;
                if (jobManager != null) {
                    jobManager.cancelLogin(login.credentialRequestId);
                }
                login.finish();
                break;
            }

            // Same steps as mode 5 for the sign-in popup, using its own job manager and request
            // id.
            case 6: {
                SignInPopupActivity popup = (SignInPopupActivity) target;

                NetworkJobManager jobManager = popup.networkJobManager;
                if (jobManager != null) {
                    jobManager.cancelLogin(popup.credentialRequestId);
                }
                popup.finish();
                break;
            }

            // The dialog and its timer are stopped before finish is called on the helper's
            // webView.
            case 7: {
                WebLoadingHelper helper = (WebLoadingHelper) target;

                helper.dismissDialogAndTimer();
                helper.webView.finish();
                break;
            }

            case 8:
                WifiScanResultActivity activity2 = (WifiScanResultActivity) target;

                activity2.finish();
                break;

            case 9:
                WtpWifiCheckerActivity checkerActivity = (WtpWifiCheckerActivity) target;

                checkerActivity.finish();
                break;

            case 10:
                ((TransferLicense) target).finish();
                break;

            // Any mode above 10 expects a Fragment and finishes its activity.
            default:
                ((Fragment) target).requireActivity().finish();
                break;
        }
    }
}
