/*
 * Click handler that delegates to PasswordCheckActivity.verifyPassword; the clicked view is
 * ignored, so one instance can serve several views.
 */
package app.password;

import android.view.View;

import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;

public final class PasswordConfirmListener implements View.OnClickListener {
    public final PasswordCheckActivity activity;

    public PasswordConfirmListener(final PasswordCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        this.activity.verifyPassword();
    }

}
