/*
 * Cancels the sign-in popup: a click returns result code 102 with the popup's own intent to the
 * caller and finishes the activity.
 */
package app.login.listeners;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.login.ui.SignInPopupActivity;

public final class SignInCancelListener implements View.OnClickListener {
    public final SignInPopupActivity activity;

    public SignInCancelListener(SignInPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.setResult(102, activity.getIntent());
        activity.finish();
    }
}
