/*
 * Click handler that calls hideOverlay on the lock screen activity; LockScreenAccountListener
 * attaches it to the retry area.
 */
package app.receiver;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenActivity;

public final class LockScreenOpenListener implements View.OnClickListener {
	public final LockScreenActivity activity;
	public LockScreenOpenListener(LockScreenActivity activity) { this.activity = activity; }

	@Override
	public void onClick(View v) {
		activity.hideOverlay();
	}
}
