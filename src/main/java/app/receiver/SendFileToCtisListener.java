/*
 * Click handler for the lock screen service that shows the waiting state, registers the service on
 * the EventBus and then sends the ACTION_SEND_FILE_TO_CTIS intent through AppUtils. Because
 * registration comes before the send, events posted after that point can reach the service. Any
 * exception is only printed.
 */
package app.receiver;

import android.content.Intent;
import android.view.View;

import app.coroutine.EventBus;
import app.util.AppUtils;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenUIService;

public final class SendFileToCtisListener implements View.OnClickListener {
	public final LockScreenUIService activity;
	public SendFileToCtisListener(LockScreenUIService activity) { this.activity = activity; }
	
	@Override
	public void onClick(View v) {
		try {
			LockScreenUIService.showWaitingState(activity);
			EventBus.getInstance().register(activity);
			Intent intent = new Intent("com.pelsavio.tmmssuite.supporttool.ACTION_SEND_FILE_TO_CTIS");
			AppUtils.sendIntent(activity, intent);

		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
