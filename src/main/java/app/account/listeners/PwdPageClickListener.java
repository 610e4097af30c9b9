/*
 * Handles the password page's buttons. Back closes the page. Create-account validates both
 * password fields and requires them to be identical. It then sends the registration request
 * through NetworkJobManager and shows a non-cancelable progress dialog. The request combines the
 * typed password with the token, country, language and optional names carried in the page's
 * RegisterAccountInfo, plus a Y/N flag read from the show-password checkbox.
 */
package app.account.listeners;

import android.app.ProgressDialog;
import android.view.View;

import com.nulabinc.zxcvbn.Zxcvbn;
import com.pelsavio.tmmssuite.R;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountPwdPageActivity;
import com.pelsavio.tmmssuite.service.NetworkJobManager;

import app.log.Logger2;
import app.receiver.DialogCancelListener;

public final class PwdPageClickListener implements View.OnClickListener {
    public final CreateAccountPwdPageActivity page;

    public PwdPageClickListener(CreateAccountPwdPageActivity page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        CreateAccountPwdPageActivity page = this.page;
        if (id != R.id.btn_create_account) {
            if (id == R.id.tv_back) {
                page.finish();
                return;
            }
            return;
        }
        Zxcvbn zxcvbn = CreateAccountPwdPageActivity.passwordStrengthChecker;
        // Both validators run before their results are combined, so each field shows its own
        // error. Equality is checked only when both pass, and a mismatch puts the not-match
        // message under the confirm field.
        boolean validatePassword = page.validatePassword();
        boolean validateConfirmPassword = page.validateConfirmPassword();
        if (validatePassword && validateConfirmPassword) {
            if (page.passwordEdit.getText().toString().equals(page.confirmPasswordEdit.getText().toString())) {
                Logger2.log("Send register account request");
                String password = page.passwordEdit.getText().toString();
                RegisterAccountInfo accountInfo = page.accountInfo;
                String requestToken = accountInfo.requestToken;
                String countryCode = accountInfo.countryCode;
                String languageCode = accountInfo.languageCode;
                String rawNameB = accountInfo.optionalNameB;
                // Missing optional names are sent as empty strings rather than null, so an info
                // object holding only the required values still builds a request.
                if (rawNameB == null) {
                    rawNameB = "";
                }
                String optionalNameB = rawNameB;
                String rawNameA = accountInfo.optionalNameA;
                if (rawNameA == null) {
                    rawNameA = "";
                }
                String optionalNameA = rawNameA;
                String checkedFlag = page.showPasswordCheckBox.isChecked() ? "Y" : "N";
                NetworkJobManager instance = NetworkJobManager.getInstance(page);
                instance.startRegisterWithNewAccount(false, requestToken, password, countryCode, languageCode, optionalNameB, optionalNameA, checkedFlag);
                // The dialog is created after the request has started. If show throws, the
                // exception is swallowed and the request goes on with no visible dialog.
                page.progressDialog = new ProgressDialog(page);
                page.progressDialog.setMessage(page.getResources().getString(R.string.com_pelsavio_tmmssuite_createaccount_please_wait));
                page.progressDialog.setIndeterminate(true);
                page.progressDialog.setCancelable(false);
                page.progressDialog.setOnCancelListener(new DialogCancelListener(page, 2));
                try {
                    page.progressDialog.show();
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            Logger2.log("Password not match");
            page.confirmErrorView.setText(R.string.com_pelsavio_password_not_match);
        }
    }
}
