/*
 * Turns an Enter or D-pad center press into the submit action of one of three screens, chosen by
 * mode. Mode 0 calls Login.validateAndLogin, mode 1 calls attemptSignIn on SignInPopupActivity,
 * and any other value calls verifyPassword on PasswordCheckActivity. The activity passed in must
 * be of the type its mode casts to, or the cast throws. Modes other than 0 hide the soft keyboard
 * from the password field before submitting.
 */
package app.login.listeners;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.consumer.login.ui.SignInPopupActivity;
import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;

/**
 * Submits the form on Enter or D-pad center key presses.
 */
public final class EnterKeyListener implements View.OnKeyListener {
    public final int mode;
    public final Activity activity;

    public EnterKeyListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (mode) {
            case 0:
                boolean handled = false;
                // Only the key-down event submits, so one press triggers one submit. The matching
                // key-up and all other keys return false and keep their default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        Login.validateAndLogin((Login) this.activity);
                        handled = true;
                    }
                }
                return handled;
            case 1:
                handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        SignInPopupActivity signInActivity = (SignInPopupActivity) this.activity;
                        InputMethodManager imm = (InputMethodManager) signInActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // If the input method service is unavailable, the keyboard is left as it
                        // is and the sign-in still runs.
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(signInActivity.passwordInput.getWindowToken(), 0);
                        }

                        signInActivity.attemptSignIn();
                        handled = true;
                    }
                }
                return handled;
            default:
                handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Every mode value other than 0 and 1 arrives here, so this cast needs a
                        // PasswordCheckActivity.
                        PasswordCheckActivity passwordActivity = (PasswordCheckActivity) this.activity;
                        InputMethodManager imm = (InputMethodManager) passwordActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(passwordActivity.passwordInput.getWindowToken(), 0);
                        }

                        passwordActivity.verifyPassword();
                        handled = true;
                    }
                }
                return handled;
        }
    }
}
