/*
 * Click handler that shows the lock screen activity's reset panel. The title, icon, message and
 * wait areas become visible, the retry and progress areas are hidden, and the title and message
 * are set from string resources. It then gives the button area a debounced
 * LockScreenSupportClickListener and the contact area a debounced SendFileClickListener, replacing
 * any listeners those views had before.
 */
package app.receiver;

import android.view.View;

import app.guide.listener.DebouncedClickListener;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenActivity;

public final class LockScreenResetListener implements View.OnClickListener {
	public final LockScreenActivity activity;
	public LockScreenResetListener(LockScreenActivity activity) { this.activity = activity; }
	
	@Override
	public void onClick(View v) {
		activity.mOverlayLayout.setVisibility(View.VISIBLE);
		(activity.mUnlockLayout).setVisibility(View.VISIBLE);
		(activity.mLockedLayout).setVisibility(View.VISIBLE);
		(activity.mProgressLayout).setVisibility(View.GONE);
		(activity.mTitle).setVisibility(View.VISIBLE);
		(activity.mLockIcon).setVisibility(View.VISIBLE);
		(activity.mMessage).setVisibility(View.VISIBLE);
		(activity.mRetryLayout).setVisibility(View.GONE);
		(activity.mWaitLayout).setVisibility(View.VISIBLE);

		(activity.mTitle).setText(activity.getString(2131888288));
		(activity.mMessage).setText(activity.getString(2131888287));

		(activity.mProgressBar).setVisibility(View.GONE);

		(activity.mButtonLayout).setOnClickListener(new DebouncedClickListener(new LockScreenSupportClickListener(activity)));
		(activity.mContactLayout).setOnClickListener(new DebouncedClickListener(new SendFileClickListener(activity)));

	}
}
