/*
 * Click handler that constructs a SupportLogManager for the service without keeping the instance.
 * It then backs up the cache files through the static backupCacheFile with code 103 and hides the
 * service's message frame.
 */
package app.receiver;

import android.view.View;

import app.lock4.SupportLogManager;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenUIService;

public final class ServiceResetClickListener implements View.OnClickListener {
	public final LockScreenUIService activity;
	public ServiceResetClickListener(LockScreenUIService activity) { this.activity = activity; }

	@Override
	public void onClick(View v) {
		// back up the current cache files
		new SupportLogManager(activity);
		SupportLogManager.backupCacheFile(103);

		activity.hideMessageFrame();
	}
}
