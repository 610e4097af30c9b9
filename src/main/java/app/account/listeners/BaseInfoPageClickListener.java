/*
 * Routes clicks on the account base-info page by view id. The next button runs the email validator
 * and both name validators. Only if all three pass does it show a non-cancelable progress dialog,
 * save the typed email in pendingInput and ask NetworkJobManager to check whether the account
 * exists. The region button shows the page's region dialog if one exists. The sign-in link hands
 * any saved email to Login, starts login with code 112 and closes this page.
 */
package app.account.listeners;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import com.pelsavio.tmmssuite.R;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountBaseInfoPageActivity;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.service.NetworkJobManager;

import app.log.Logger2;
import app.receiver.DialogCancelListener;
import common.CommonUtils;

public final class BaseInfoPageClickListener implements View.OnClickListener {
    public final CreateAccountBaseInfoPageActivity page;

    public BaseInfoPageClickListener(CreateAccountBaseInfoPageActivity page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        CreateAccountBaseInfoPageActivity page = this.page;
        if (id != R.id.btn_next) {
            if (id != R.id.regionButton) {
                if (id == R.id.tv_sign_in) {
                    String email = page.pendingInput;
                    if (email != null) {
                        Login.hasPendingText = true;
                        Login.pendingText = email;
                    }
                    CommonUtils.Companion.startLogin(112, page);
                    page.finish();
                    return;
                }
                return;
            }
            Dialog dialog = page.regionDialog;
            if (dialog != null) {
                dialog.show();
                return;
            }
            return;
        }
        Logger2.log("click next");
        String tag2 = CreateAccountBaseInfoPageActivity.LOG_TAG;
        // All three validators are called before their results are combined, so each field can
        // show its own error even when an earlier field fails.
        boolean email = page.validateEmail();
        boolean validateFirstName = page.validateNameField(page.firstNameEdit);
        boolean validateLastName = page.validateNameField(page.lastNameEdit);
        if (email && validateFirstName && validateLastName) {
            page.progressDialog = new ProgressDialog(page);
            page.progressDialog.setMessage(page.getResources().getString( R.string.com_pelsavio_tmmssuite_createaccount_please_wait));
            page.progressDialog.setIndeterminate(true);
            page.progressDialog.setCancelable(false);
            page.progressDialog.setOnCancelListener(new DialogCancelListener(page, 1));
            try {
                page.progressDialog.show();
            } catch (Exception e) {
            }
            // The email is saved before the request is started, so a later tap on the sign-in link
            // can prefill Login with it.
            page.pendingInput = page.emailEdit.getText().toString();
            NetworkJobManager.getInstance(page).startCheckAccountExists(false, page.pendingInput);
        }
    }
}
