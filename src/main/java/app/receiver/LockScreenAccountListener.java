/*
 * Click handler that switches the lock screen activity's overlay to the account message. The
 * overlay, unlock, locked, message and retry areas become visible, while the progress, title, icon
 * and wait areas are hidden. The message is a string resource formatted with the account URL from
 * ServiceUtil. The retry area gets a debounced LockScreenOpenListener, so tapping it hides the
 * overlay again.
 */
package app.receiver;

import android.view.View;

import app.guide.listener.DebouncedClickListener;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenActivity;
import com.pelsavio.tmmssuite.service.ServiceUtil;

public final class LockScreenAccountListener implements View.OnClickListener {
	public final LockScreenActivity activity;
	public LockScreenAccountListener(LockScreenActivity activity) { this.activity = activity; }

	@Override
	public void onClick(View v) {

		activity.mOverlayLayout.setVisibility(View.VISIBLE);
		(activity.mUnlockLayout).setVisibility(View.VISIBLE);
		(activity.mLockedLayout).setVisibility(View.VISIBLE);

		(activity.mProgressLayout).setVisibility(View.GONE);
		(activity.mTitle).setVisibility(View.GONE);
		(activity.mLockIcon).setVisibility(View.GONE);
		(activity.mMessage).setVisibility(View.VISIBLE);
		(activity.mRetryLayout).setVisibility(View.VISIBLE);
		(activity.mWaitLayout).setVisibility(View.GONE);

		(activity.mProgressBar).setVisibility(View.GONE);

		String htmlUrl = String.format(activity.getString(2131887042), ServiceUtil.getMyAccountUrl(activity, false));
		(activity.mMessage).setText(htmlUrl);

		(activity.mRetryLayout).setOnClickListener(new DebouncedClickListener(new LockScreenOpenListener(activity)));
	}
}
