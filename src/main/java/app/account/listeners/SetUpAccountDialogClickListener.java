/*
 * Handles the set-up-account dialog's buttons. With OIDC enabled, create-account ends the session
 * and callback mode 1 then opens login; with OIDC off, it starts the base-info page directly.
 * Sign-in first requires a network, then prefers a stored client token, then stored SSO accounts,
 * and otherwise ends the session so that callback mode 0 starts login. The help link opens a
 * browser page, and any other id does nothing.
 */
package app.account.listeners;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmssuite.R;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountBaseInfoPageActivity;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.SetUpAccountDialog;
import com.pelsavio.tmmssuite.consumer.main.ui.SsoLoginActivity;
import com.pelsavio.tmmssuite.service.NetworkJobManager;

import app.crash2.AccountUtils;
import app.crash2.AppAuthManager;
import app.guard.SecurityHelper;
import app.util.AppUtils;

import java.util.ArrayList;

public final class SetUpAccountDialogClickListener implements View.OnClickListener {
    public final SetUpAccountDialog dialog;

    public SetUpAccountDialogClickListener(SetUpAccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_create_account: {

                SetUpAccountDialog dialog = this.dialog;
                String tag = SetUpAccountDialog.TAG;
                if (AppAuthManager.isOidcEnabled()) {
                    AppAuthManager.endSession(dialog, dialog.toString(), new SetUpAccountDialogCallback(dialog, 1));
                    return;
                }
                dialog.startActivity(new Intent(dialog, CreateAccountBaseInfoPageActivity.class));
                return;
            }
            case R.id.button_sign_in_tm: {

                SetUpAccountDialog dialog = this.dialog;
                String tag2 = SetUpAccountDialog.TAG;
                if (!AppUtils.isNetworkAvailable(dialog)) {
                    // Without a network, dialog 1016 is shown and no token or account lookup
                    // happens.
                    dialog.showDialog(1016);
                    return;
                }
                String token = AccountUtils.getClientToken(dialog.getApplicationContext());
                ArrayList arrayList = AccountUtils.getSsoAccounts(dialog.getApplicationContext());
                // A non-empty client token takes priority. Any earlier progress dialog is
                // dismissed before a new one replaces the field, and the credential query gets a
                // success action string specific to this dialog.
                if (!token.equals("")) {
                    dialog.dismissProgressDialog();
                    dialog.progressDialog = new ProgressDialog(dialog);
                    dialog.progressDialog.setIndeterminate(true);
                    dialog.progressDialog.setMessage(dialog.getString(R.string.str_create_account_sso_your_in_tm));
                    dialog.progressDialog.show();
                    NetworkJobManager.getInstance(dialog).startQueryCredentialWithClientToken(token, "com.pelsavio.tmmssuite.QueryCredentialFromSetupAccountDialog.succ");
                    return;
                } else if (arrayList.isEmpty()) {
                    AppAuthManager.endSession(dialog, dialog.toString(), new SetUpAccountDialogCallback(dialog, 0));
                    return;
                } else {
                    SsoLoginActivity.start(112, dialog);
                    return;
                }
            }
            case R.id.iap_help_link_button: {
                SecurityHelper.openMoreLinkInBrowser(this.dialog, "IAPHELP");
                return;
            }
            default:{
                return;
            }
        }
        
    }
}
