package app.receiver;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import app.log.Logger2;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenUIService;

/**
 * Launches the device's emergency dialer when the user taps "Emergency Call".
 *
 * <p>The intent targets {@code com.android.phone.EmergencyDialer.DIAL} in a new task that is
 * kept out of the recent apps. After starting the activity the lock-screen overlay is removed
 * and a task is posted that puts it back once the dialer is left.</p>
 */
public final class EmergencyCallClickListener implements View.OnClickListener {

    public final LockScreenUIService service;

    public EmergencyCallClickListener(LockScreenUIService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        if (LockScreenUIService.keyRecoveryEnabled) {
            Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
            // NEW_TASK is required because the activity is started from a service, not from an
            // activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            service.startActivity(intent);

            Logger2.debug(LockScreenUIService.LOG_TAG, "hideUIForEmergencyCall");
            // The overlay is removed only after the dialer has been started, so it does not cover
            // the dialer.
            service.removeLockView(service.windowManager, service.rootView);

            // Watch the foreground app and re-add the lock view once the dialer is left.
            new Handler().post(new LockScreenTask(service, 1));
        }
    }
}
