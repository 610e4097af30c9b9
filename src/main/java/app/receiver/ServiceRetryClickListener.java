/*
 * Click handler that calls hideMessageFrame on the lock screen service, the same single action as
 * the cancel and close handlers.
 */
package app.receiver;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenUIService;

public final class ServiceRetryClickListener implements View.OnClickListener {
	public final LockScreenUIService activity;
	public ServiceRetryClickListener(LockScreenUIService activity) { this.activity = activity; }
	
	@Override
	public void onClick(View v) {
		activity.hideMessageFrame();
	}
}
