/*
 * Touch handler for the lock screen service that hides the keyboard on any touch, and every type
 * value makes the same call. Returning false leaves the touch unconsumed, so the touched view
 * still gets its normal handling.
 */
package app.receiver;

import android.view.MotionEvent;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenUIService;

/** Hides the keyboard when one of the lock screen frames is touched. */
public final class ServiceTouchListener implements View.OnTouchListener {
	public final int type;
	public final LockScreenUIService service;

	public ServiceTouchListener(LockScreenUIService service, int type) {
		this.type = type;
		this.service = service;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (type) {
		case 0:
			service.hideKeyboard();
			return false;
		case 1:
			service.hideKeyboard();
			return false;
		default:
			service.hideKeyboard();
			return false;
		}
	}
}
