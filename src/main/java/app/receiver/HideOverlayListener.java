/*
 * Click handler that sets the lock screen service's dialog frame to GONE, for example the passcode
 * dialog that SuperKeyRequestListener shows.
 */
package app.receiver;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenUIService;

public final class HideOverlayListener implements View.OnClickListener {
	public final LockScreenUIService service;
	public HideOverlayListener(LockScreenUIService service) { this.service = service; }
	
	@Override
	public void onClick(View view) {
		service.dialogFrame.setVisibility(View.GONE);
	}
}
