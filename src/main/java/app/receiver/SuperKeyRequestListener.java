/*
 * Click handler on the lock screen service that requests a super key. With OIDC enabled, it first
 * shows the dialog frame, with cancel wired to hide it and OK wired to check the typed passcode.
 * In every case it then checks the shared static startTime and either shows an error or stores the
 * time and starts super key retrieval.
 */
package app.receiver;

import android.view.View;
import android.widget.LinearLayout;

import app.crash2.AppAuthManager;
import app.guide.listener.DebouncedClickListener;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenUIService;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.uicomponent.EditTextDisableAutofill;

public final class SuperKeyRequestListener implements View.OnClickListener {
	public final LockScreenUIService service;
	public SuperKeyRequestListener(LockScreenUIService service) { this.service = service; }

	@Override
	public void onClick(View v) {
		if (AppAuthManager.isOidcEnabled()) {
			// show dialog
			service.dialogFrame.setVisibility(View.VISIBLE);
			
			final EditTextDisableAutofill passcode = (EditTextDisableAutofill)service.lockView.findViewById(2131363628);
			
			LinearLayout cancel = (LinearLayout)service.lockView.findViewById(2131362672);
			LinearLayout ok_button = (LinearLayout)service.lockView.findViewById(2131362674);
			cancel.setOnClickListener(new DebouncedClickListener(new HideOverlayListener(service)));
			ok_button.setOnClickListener(new DebouncedClickListener(new ServiceUnlockKeyListener(service, passcode)));
		}

		// requests are throttled to one per 30 seconds
		synchronized (service) {
			long currentTime = System.currentTimeMillis();
			// For example, a last request at 100000 ms and a click at 125000 ms give a gap of
			// 25000, so the error is shown, while a click at 131000 ms starts a new request.
			// Math.abs also holds back requests when the clock has moved back by up to 30 s.
			if (Math.abs(currentTime - LockScreenUIService.startTime) <= 30000L) {
				String message = service.getString(2131888297);
				service.showError(message);
			} else {
				LockScreenUIService.startTime = currentTime;
				NetworkJobManager j = NetworkJobManager.getInstance(service);
				j.startRetriveSuperKey(false);
			}
		}
	}
}
