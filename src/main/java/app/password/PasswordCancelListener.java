/*
 * Click handler that ends PasswordCheckActivity with result code 102, returning the activity's own
 * launching intent as the result data.
 */
package app.password;

import android.view.View;

import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;

public final class PasswordCancelListener implements View.OnClickListener {
    public final PasswordCheckActivity activity;

    public PasswordCancelListener(final PasswordCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        this.activity.setResult(102, this.activity.getIntent());
        this.activity.finish();
    }
}
