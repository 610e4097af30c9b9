package app.receiver;

import com.pelsavio.tmmspersonal.R;

import android.view.View;

import app.guide.listener.DebouncedClickListener;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenUIService;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

/**
 * Shows the send-security-key panel in the lock-screen message frame.
 *
 * <p>Tracks the event, switches the message frame views to the security-key texts and
 * attaches the listeners of the two panel buttons.</p>
 */
public final class ShowSecurityKeyOptionsClickListener implements View.OnClickListener {

    public final LockScreenUIService service;

    public ShowSecurityKeyOptionsClickListener(LockScreenUIService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        LockScreenUIService frame = service;
        // Track LDP send-security-key event via Firebase
        FireBaseTracker.getInstance(frame.getApplicationContext()).trackLDPSendSecurityKey();

        // Show the message frame, hide the dialog frame
        frame.messageFrame.setVisibility(View.VISIBLE);
        // Only one of the message frame and the dialog frame is visible at a time; the other panel
        // builders use the same pairing.
        frame.dialogFrame.setVisibility(View.GONE);

        // Show content layout and retry layout, hide error layout
        frame.contentLayout.setVisibility(View.VISIBLE);
        frame.retryLayout.setVisibility(View.VISIBLE);
        frame.errorLayout.setVisibility(View.GONE);

        // Show header text, image and detail text
        frame.headerText.setVisibility(View.VISIBLE);
        frame.headerImage.setVisibility(View.VISIBLE);
        frame.detailText.setVisibility(View.VISIBLE);

        // Hide the action layout, show reset layout
        frame.actionLayout.setVisibility(View.GONE);
        frame.resetLayout.setVisibility(View.VISIBLE);

        frame.headerText.setText(frame.getString(R.string.send_secure_key_header_text));
        frame.detailText.setText(frame.getString(R.string.send_secure_key_detail_text));

        // The progress bar is hidden so the panel is never shown in a busy state.
        frame.progressBar.setVisibility(View.GONE);

        // The listeners are replaced on every call, so the same two views serve other panels; the
        // setup panel binds them to reset and file sending instead.
        frame.bottomLayout.setOnClickListener(
                new DebouncedClickListener(new ServiceRetryClickListener(frame)));
        frame.keypadLayout.setOnClickListener(
                new DebouncedClickListener(new SuperKeyRequestListener(frame)));
    }
}
