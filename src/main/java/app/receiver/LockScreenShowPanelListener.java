package app.receiver;

import android.view.View;

import app.guide.listener.DebouncedClickListener;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenActivity;

/**
 * Shows the overlay panel with title, icon, message and wait layout, and hides progress and retry.
 */
public final class LockScreenShowPanelListener implements View.OnClickListener {
	public final LockScreenActivity activity;
	public LockScreenShowPanelListener(LockScreenActivity activity) { this.activity = activity; }

	@Override
	public void onClick(View v) {
		// Every panel's visibility is set on each click, so the result doesn't depend on what an
		// earlier panel left shown. Both buttons are rebound, each debounced, replacing earlier
		// listeners.
		activity.mOverlayLayout.setVisibility(View.VISIBLE);
		(activity.mUnlockLayout).setVisibility(View.VISIBLE);
		(activity.mLockedLayout).setVisibility(View.VISIBLE);
		(activity.mProgressLayout).setVisibility(View.GONE);
		(activity.mTitle).setVisibility(View.VISIBLE);
		(activity.mLockIcon).setVisibility(View.VISIBLE);
		(activity.mMessage).setVisibility(View.VISIBLE);
		(activity.mRetryLayout).setVisibility(View.GONE);
		(activity.mWaitLayout).setVisibility(View.VISIBLE);

		(activity.mTitle).setText(activity.getString(2131888295));
		(activity.mMessage).setText(activity.getString(2131888294));

		(activity.mProgressBar).setVisibility(View.GONE);

		(activity.mButtonLayout).setOnClickListener(new DebouncedClickListener(new LockScreenClickListener(activity)));
		(activity.mContactLayout).setOnClickListener(new DebouncedClickListener(new LockScreenUnlockClickListener(activity)));
	}
}
