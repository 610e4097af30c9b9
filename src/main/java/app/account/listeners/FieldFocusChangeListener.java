/*
 * Validates form fields when they lose focus. The mode given at construction decides which screen
 * the host activity is cast to: 0 for the base-info page, 1 for the password page, 2 for Login,
 * and any other value for the scam-alert contact editor. If the mode and the activity don't match,
 * a ClassCastException is thrown when that branch reaches its cast. Only mode 2 does any work when
 * a field gains focus; the other branches run their checks only on focus loss.
 */
package app.account.listeners;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.nulabinc.zxcvbn.Zxcvbn;
import com.pelsavio.callblock.ui.EditScamAlertContactActivity;
import com.pelsavio.tmmssuite.R;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountBaseInfoPageActivity;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountPwdPageActivity;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.log.Logger2;
import app.callblock.CallBlockUtil;
import app.util.AppUtils;

public final class FieldFocusChangeListener implements View.OnFocusChangeListener {
    public final int mode;
    public final TrackedActivity activity;

    public FieldFocusChangeListener(TrackedActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {

        TrackedActivity act = this.activity;
        switch (this.mode) {
            case 0: {

                if (hasFocus) {
                    return;
                }
                int id = view.getId();
                CreateAccountBaseInfoPageActivity activity = (CreateAccountBaseInfoPageActivity) act;
                if (id != R.id.et_email) {
                    if (id != R.id.et_first_name) {
                        if (id != R.id.et_last_name) {
                            // For the phone field, empty input shows the required-field message.
                            // Non-empty input must be 3 to 15 digits and nothing else, so "12" and
                            // "555-1234" get the format error while "5551234" passes.
                            if (id == R.id.et_phone) {
                                String tag2 = CreateAccountBaseInfoPageActivity.LOG_TAG;
                                String phone = activity.phoneEdit.getText().toString();
                                if (!TextUtils.isEmpty(phone)) {
                                    if (!AppUtils.matchesPattern(phone, "^[0-9]{3,15}$")) {
                                        activity.phoneErrorView.setText(R.string.com_pelsavio_phone_number_wron_sms);
                                        return;
                                    }
                                    return;
                                }
                                activity.phoneErrorView.setText(R.string.com_pelsavio_phone_number_null);
                                return;
                            }
                            return;
                        }
                    }
                    // The first-name and last-name fields both reach this point and share one
                    // validator, which receives the field that lost focus.
                    String tag3 = CreateAccountBaseInfoPageActivity.LOG_TAG;
                    activity.validateNameField(view);
                    return;
                }
                Logger2.log("Email lost focus");
                String tag = CreateAccountBaseInfoPageActivity.LOG_TAG;
                activity.validateEmail();
                return;
            }
            case 1: {

                if (hasFocus) {
                    return;
                }
                int id = view.getId();
                CreateAccountPwdPageActivity activity = (CreateAccountPwdPageActivity) act;
                if (id == R.id.et_password) {
                    Zxcvbn zxcvbn = CreateAccountPwdPageActivity.passwordStrengthChecker;
                    activity.validatePassword();
                    return;
                } else if (id == R.id.et_confirm_password) {
                    Zxcvbn zxcvbn2 = CreateAccountPwdPageActivity.passwordStrengthChecker;
                    activity.validateConfirmPassword();
                    return;
                } else {
                    return;
                }
            }
            case 2: {

                String email = ((EditText) view).getText().toString().replaceAll("\\s", "");
                Login login = (Login) act;
                login.emailInput.setText(email);
                if (hasFocus) {
                    return;
                }
                if (email.length() >= 1) {
                    Matcher matcher = Pattern.compile("^([\\w\\-]+)([\\w\\.\\-]*)@([\\w\\-]+)\\.([\\w\\-]*)\\w+([-.]\\w+)*$").matcher(email);
                    if (matcher.matches()) {
                        login.emailError.setVisibility(4);
                        return;
                    } else {
                        login.emailError.setVisibility(0);
                        login.emailError.setText(R.string.com_pelsavio_tmmssuite_login_invalid_email);
                        return;
                    }
                }
                login.emailError.setVisibility(0);
                login.emailError.setText(R.string.com_pelsavio_tmmssuite_login_field_required);
                return;
            }
            default: {

                if (hasFocus) {
                    return;
                }
                EditScamAlertContactActivity scamAlert = (EditScamAlertContactActivity) act;
                String number = scamAlert.number;
                boolean callBlockInitialized = CallBlockUtil.callBlockInitialized;
                // The stored number is checked, not the focused view's text. It must be a 0
                // followed by 9 or 10 digits, and the lookaheads reject the listed prefixes right
                // after that 0. For example, "09012345678" passes and hides the hint, while
                // "0201234567" is rejected by the "20" prefix and shows it.
                if (!number.matches("^0(?!10|20|30|40|60)(?!120|130|140|150|160|180|190|450|570|750|800|910|990)\\d{9,10}$")) {
                    scamAlert.hintView.setVisibility(View.VISIBLE);
                    return;
                } else {
                    scamAlert.hintView.setVisibility(View.GONE);
                    return;
                }
            }
        }
    }
}
