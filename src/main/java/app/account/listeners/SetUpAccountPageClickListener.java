/*
 * Handles the set-up-account page's buttons in the same way as the dialog variant. With OIDC
 * enabled, create-account ends the session so that callback mode 1 opens login; otherwise it
 * starts the base-info page. Sign-in requires a network, then prefers a stored client token, then
 * stored SSO accounts, and otherwise ends the session so that callback mode 0 starts login. The
 * help link opens a browser page, and any other id falls out of the switch and does nothing.
 */
package app.account.listeners;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmssuite.R;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountBaseInfoPageActivity;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.SetUpAccountPageActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.SsoLoginActivity;
import com.pelsavio.tmmssuite.service.NetworkJobManager;

import app.crash2.AccountUtils;
import app.crash2.AppAuthManager;
import app.guard.SecurityHelper;
import app.util.AppUtils;

import java.util.ArrayList;

public final class SetUpAccountPageClickListener implements View.OnClickListener {
    public final SetUpAccountPageActivity page;

    public SetUpAccountPageClickListener(SetUpAccountPageActivity page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_create_account: {
                SetUpAccountPageActivity page = this.page;
                String tag = SetUpAccountPageActivity.TAG;
                if (AppAuthManager.isOidcEnabled()) {
                    AppAuthManager.endSession(page, page.toString(), new SetUpAccountPageCallback(page, 1));
                    return;
                }
                page.startActivity(new Intent(page, CreateAccountBaseInfoPageActivity.class));
                return;
            }
            case R.id.button_sign_in_tm: {

                SetUpAccountPageActivity page2 = this.page;
                String tag2 = SetUpAccountPageActivity.TAG;
                if (!AppUtils.isNetworkAvailable(page2)) {
                    // Without a network, dialog 1016 is shown and no token or account lookup
                    // happens.
                    page2.showDialog(1016);
                    return;
                }
                String token = AccountUtils.getClientToken(page2.getApplicationContext());
                ArrayList accountList = AccountUtils.getSsoAccounts(page2.getApplicationContext());
                // A non-empty client token takes priority. The old progress dialog is dismissed
                // before a new one replaces the field, and the credential query gets a success
                // action string specific to this page.
                if (!token.equals("")) {
                    page2.dismissProgressDialog();
                    page2.progressDialog = new ProgressDialog(page2);
                    page2.progressDialog.setIndeterminate(true);
                    page2.progressDialog.setMessage(page2.getString(R.string.str_create_account_sso_your_in_tm));
                    page2.progressDialog.show();
                    NetworkJobManager.getInstance(page2).startQueryCredentialWithClientToken(token, "com.pelsavio.tmmssuite.QueryCredentialFromSetupAccountActivity.succ");
                    return;
                } else if (accountList.isEmpty()) {
                    AppAuthManager.endSession(page2, page2.toString(), new SetUpAccountPageCallback(page2, 0));
                    return;
                } else {
                    SsoLoginActivity.start(112, page2);
                    return;
                }
            }
            case R.id.iap_help_link_button: {

                SecurityHelper.openMoreLinkInBrowser(this.page, "IAPHELP");
                return;
            }
        }
    }
}
