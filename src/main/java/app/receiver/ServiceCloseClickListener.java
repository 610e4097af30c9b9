/*
 * Click handler that calls hideMessageFrame on the lock screen service, the same single action as
 * the cancel and retry handlers.
 */
package app.receiver;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenUIService;

public final class ServiceCloseClickListener implements View.OnClickListener {
	public final LockScreenUIService activity;
	public ServiceCloseClickListener(LockScreenUIService activity) { this.activity = activity; }
	
	@Override
	public void onClick(View v) {
		activity.hideMessageFrame();
	}
}
