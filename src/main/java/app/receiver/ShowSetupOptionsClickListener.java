/*
 * Fills the lock-screen message frame with the register-device panel when tapped, using the same
 * view layout as ShowSecurityKeyOptionsClickListener but without a tracking event. It sets
 * visibility on views shared with the other panels, so the result depends on setting each one
 * explicitly.
 */
package app.receiver;

import com.pelsavio.tmmspersonal.R;

import android.view.View;

import app.guide.listener.DebouncedClickListener;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenUIService;

/**
 * Displays the "register device" panel in the lock-screen message frame.
 *
 * <p>Switches the message frame views to the register-device texts and attaches the
 * listeners of the two panel buttons.</p>
 */
public final class ShowSetupOptionsClickListener implements View.OnClickListener {

    public final LockScreenUIService service;

    public ShowSetupOptionsClickListener(LockScreenUIService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        LockScreenUIService frame = service;

        frame.messageFrame.setVisibility(View.VISIBLE);
        frame.dialogFrame.setVisibility(View.GONE);

        frame.contentLayout.setVisibility(View.VISIBLE);
        frame.retryLayout.setVisibility(View.VISIBLE);
        frame.errorLayout.setVisibility(View.GONE);

        frame.headerText.setVisibility(View.VISIBLE);
        frame.headerImage.setVisibility(View.VISIBLE);
        frame.detailText.setVisibility(View.VISIBLE);

        // actionLayout, which the forgot-password panel shows, is hidden here and resetLayout is
        // shown in its place.
        frame.actionLayout.setVisibility(View.GONE);
        frame.resetLayout.setVisibility(View.VISIBLE);

        frame.headerText.setText(frame.getString(R.string.register_device_header_text));
        frame.detailText.setText(frame.getString(R.string.register_device_detail_text));

        frame.progressBar.setVisibility(View.GONE);

        // Each tap attaches new debounced listeners that replace the buttons' previous handlers:
        // the bottom layout gets ServiceResetClickListener and the keypad layout
        // SendFileToCtisListener.
        frame.bottomLayout.setOnClickListener(
                new DebouncedClickListener(new ServiceResetClickListener(frame)));
        frame.keypadLayout.setOnClickListener(
                new DebouncedClickListener(new SendFileToCtisListener(frame)));
    }
}
