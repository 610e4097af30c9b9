/*
 * Click handler that shows a panel on the lock screen activity through its overlayLayout and
 * related fields. The title, icon, message and wait areas become visible, the retry and progress
 * areas are hidden, and the title and message are set from string resources. The button area is
 * wired to LockScreenClickListener and the contact area to LockScreenUnlockClickListener, each
 * wrapped in a DebouncedClickListener.
 */
package app.receiver;

import android.view.View;

import app.guide.listener.DebouncedClickListener;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenActivity;

public final class LockScreenShowPanelListener implements View.OnClickListener {
	public final LockScreenActivity activity;
	public LockScreenShowPanelListener(LockScreenActivity activity) { this.activity = activity; }

	@Override
	public void onClick(View v) {
		activity.overlayLayout.setVisibility(View.VISIBLE);
		(activity.unlockLayout).setVisibility(View.VISIBLE);
		(activity.lockedLayout).setVisibility(View.VISIBLE);
		(activity.progressLayout).setVisibility(View.GONE);
		(activity.titleText).setVisibility(View.VISIBLE);
		(activity.lockIcon).setVisibility(View.VISIBLE);
		(activity.messageText).setVisibility(View.VISIBLE);
		(activity.retryLayout).setVisibility(View.GONE);
		(activity.waitLayout).setVisibility(View.VISIBLE);

		(activity.titleText).setText(activity.getString(2131888295));
		(activity.messageText).setText(activity.getString(2131888294));

		(activity.progressBar).setVisibility(View.GONE);

		(activity.buttonLayout).setOnClickListener(new DebouncedClickListener(new LockScreenClickListener(activity)));
		(activity.contactLayout).setOnClickListener(new DebouncedClickListener(new LockScreenUnlockClickListener(activity)));
	}
}
