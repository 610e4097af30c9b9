package app.receiver;

import com.pelsavio.tmmspersonal.R;

import android.view.View;

import app.guide.listener.DebouncedClickListener;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenUIService;
import com.pelsavio.tmmssuite.service.ServiceUtil;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

/**
 * Triggered when the user taps "Forgot Password" on the lock-screen overlay.
 *
 * <p>Tracks the Firebase LDP password-forget event then reconfigures the message frame views:
 * the header text and image are hidden, the detail text is shown with the My Account page
 * address, and the action button is bound to hiding the message frame.</p>
 */
public final class ForgotPasswordClickListener implements View.OnClickListener {

    public final LockScreenUIService service;

    public ForgotPasswordClickListener(LockScreenUIService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        LockScreenUIService s = service;
        FireBaseTracker.getInstance(s.getApplicationContext()).trackLDPForgetPassword();

        s.messageFrame.setVisibility(View.VISIBLE);
        s.dialogFrame.setVisibility(View.GONE);
        s.contentLayout.setVisibility(View.VISIBLE);
        s.retryLayout.setVisibility(View.VISIBLE);
        s.errorLayout.setVisibility(View.GONE);

        // Unlike the setup and security-key panels, this one hides the header and shows the action
        // layout in place of the reset layout.
        s.headerText.setVisibility(View.GONE);
        s.headerImage.setVisibility(View.GONE);
        s.detailText.setVisibility(View.VISIBLE);
        s.actionLayout.setVisibility(View.VISIBLE);
        s.resetLayout.setVisibility(View.GONE);
        s.progressBar.setVisibility(View.GONE);

        // The resource text takes the address as its only format argument; a second format
        // specifier in it would make String.format throw.
        String message = String.format(
                s.getString(R.string.verify_ui_can_go_to_my_account_text),
                ServiceUtil.getMyAccountUrl(s, false));
        s.detailText.setText(message);

        // The action button only hides the message frame again.
        s.actionLayout.setOnClickListener(
                new DebouncedClickListener(new RetryLoginClickListener(s)));
    }
}
