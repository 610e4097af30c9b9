/*
 * ForgotPasswordClickListener attaches this, wrapped in a DebouncedClickListener, to the overlay's
 * action layout; a tap calls hideMessageFrame on the stored service.
 */
package app.receiver;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenUIService;

/**
 * Hides the message frame of the lock-screen overlay.
 */
public final class RetryLoginClickListener implements View.OnClickListener {

    public final LockScreenUIService service;

    public RetryLoginClickListener(LockScreenUIService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        service.hideMessageFrame();
    }
}
