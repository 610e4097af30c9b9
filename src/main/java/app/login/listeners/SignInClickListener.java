/*
 * Forwards a click on the sign-in button to SignInPopupActivity.attemptSignIn and keeps no state
 * besides the activity reference.
 */
package app.login.listeners;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.login.ui.SignInPopupActivity;

public final class SignInClickListener implements View.OnClickListener {
    public final SignInPopupActivity activity;

    public SignInClickListener(SignInPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.attemptSignIn();
    }
}
