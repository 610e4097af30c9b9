/*
 * Handles focus changes for three screens, selected by mode, and casts the stored activity to the
 * matching type, so the mode and the activity must agree or the cast fails. Mode 0 manages a
 * placeholder prompt in the feedback input: gaining focus enables submit and clears the prompt,
 * and losing focus with empty text puts the prompt back. Mode 1 (login) and every other mode
 * (password check) show the reveal-password icon only while the field has focus. On focus loss
 * they mask the password again and reset the icon to its hidden image.
 */
package app.teltebex.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.WtpFeedbackActivity;
import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int mode;
    public final Activity target;

    public FocusChangeListener(Activity activity, int mode) {
        this.mode = mode;
        this.target = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.mode) {
            case 0:
                WtpFeedbackActivity wtpFeedbackActivity = (WtpFeedbackActivity) this.target;
                String trim = wtpFeedbackActivity.feedbackInput.getText().toString().trim();
                // Submit is enabled on every focus gain, even while the field still holds only the
                // prompt.
                if (hasFocus) {
                    wtpFeedbackActivity.submitButton.setEnabled(true);
                    // The prompt is found with a contains check, so typed text that includes the
                    // prompt string is also wiped when the field regains focus.
                    if (trim.contains(wtpFeedbackActivity.getString(R.string.commom_plz_modify))) {
                        wtpFeedbackActivity.feedbackInput.setText("");
                        return;
                    }
                    return;
                } else if (TextUtils.isEmpty(trim)) {
                    wtpFeedbackActivity.feedbackInput.setText(R.string.commom_plz_modify);
                    return;
                } else {
                    return;
                }
            case 1:
                Login login = (Login) this.target;
                ImageView showPasswordButton = login.showPasswordButton;
                // 8 is View.GONE and 0 is View.VISIBLE, so the icon takes space in the layout only
                // while the field has focus.
                int visibility = 8;
                if (hasFocus) {
                    visibility = 0;
                }
                showPasswordButton.setVisibility(visibility);
                // The toggle container switches between the normal and the gray background
                // together with focus.
                login.toggleContainer.setBackgroundResource(hasFocus ? R.drawable.login_input_toggle_bg : R.drawable.login_input_toggle_bg_gray);
                if (!hasFocus) {
                    // Restoring the password transformation on blur hides any revealed text again,
                    // and the icon is reset to match that state.
                    login.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    login.showPasswordButton.setImageResource(R.drawable.ic_hide_password);
                    return;
                }
                return;
            default:
                // Any mode other than 0 or 1 ends up here, so the target must then be a
                // PasswordCheckActivity.
                PasswordCheckActivity passwordCheckActivity = (PasswordCheckActivity) this.target;
                ImageView iconView = passwordCheckActivity.iconView;
                int iconVisibility = 8;
                if (hasFocus) {
                    iconVisibility = 0;
                }
                iconView.setVisibility(iconVisibility);
                if (!hasFocus) {
                    passwordCheckActivity.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordCheckActivity.iconView.setImageResource(R.drawable.ic_hide_password);
                    return;
                }
                return;
        }
    }
}
