/*
 * Every callback acts only while LicenseUtils.isLicenseExpired reports true for the activity's
 * application context. onPageScrollStateChanged records the leader's scroll state and, on idle,
 * snaps the follower to the leader's page without animation. onPageScrolled relies on that
 * recorded state and copies the leader's scroll offsets to the follower only while a scroll is in
 * progress. Mode 0 also toggles the follower's visibility, while other modes only align pages.
 */
package app.mitarix;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.license.LicenseUtils;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.pelsavio.tmmssuite.consumer.mitarix.MitaRixActivity;

/**
 * Mirrors the leader pager's page and scroll position onto the follower pager.
 */
public final class ViewPagerSync implements OnPageChangeListener {

    public final int mode;
    public final MitaRixActivity activity;

    public final ViewPager followerPager;
    public final ViewPager leaderPager;
    /**
     * Starts at 0 (idle), so onPageScrolled copies nothing until a non-idle state has been
     * recorded while the license is expired.
     */
    public int scrollState;

    public ViewPagerSync(MitaRixActivity activity, ViewPager follower,
                         ViewPager leader, int type) {
        this.mode = type;
        this.activity = activity;
        this.followerPager = follower;
        this.leaderPager = leader;
    }

    @Override
    public final void onPageSelected(int position) {
        int mode = this.mode;
    }

    private final void syncSelection(int page) {
    }

    private final void syncStatus(int page) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset,
                                     int positionOffsetPixels) {
        // Both branches behave the same. Scrolling is mirrored only when the license is expired
        // and the last recorded state is not idle.
        switch (mode) {
            case 0:
                if (!LicenseUtils.isLicenseExpired(activity.getApplicationContext())
                        || scrollState == 0) {
                    return;
                }
                // This copies raw pixel offsets, so the follower tracks the leader only if both
                // pagers have the same page width.
                followerPager.scrollTo(
                        leaderPager.getScrollX(), leaderPager.getScrollY());
                return;
            default:
                if (!LicenseUtils.isLicenseExpired(activity.getApplicationContext())
                        || scrollState == 0) {
                    return;
                }
                followerPager.scrollTo(
                        leaderPager.getScrollX(), leaderPager.getScrollY());
                return;
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        boolean expired;
        switch (mode) {
            case 0:
                expired = LicenseUtils.isLicenseExpired(activity.getApplicationContext());
                if (!expired) {
                    return;
                }
                // The state is stored before the idle check so that onPageScrolled sees dragging
                // or settling as soon as it starts.
                scrollState = state;
                // State 0 is ViewPager.SCROLL_STATE_IDLE; passing false to setCurrentItem makes
                // the jump instant.
                if (state == 0) {
                    followerPager.setCurrentItem(
                            leaderPager.getCurrentItem(), false);
                    // After settling, the follower stays visible only if activity.pendingTabs
                    // contains the leader's current page. Otherwise it is removed from layout with
                    // GONE.
                    if (activity.pendingTabs.contains(leaderPager.getCurrentItem()))
                        followerPager.setVisibility(View.VISIBLE);
                    else followerPager.setVisibility(View.GONE);
                } else {
                    // The follower is shown throughout any drag or settle, so the mirrored scroll
                    // is always visible.
                    followerPager.setVisibility(View.VISIBLE);
                }
                return;

            default:
                expired = LicenseUtils.isLicenseExpired(activity.getApplicationContext());
                if (!expired) {
                    return;
                }
                scrollState = state;
                if (state == 0) {
                    followerPager.setCurrentItem(
                            leaderPager.getCurrentItem(), false);
                }
                return;
        }
    }
}
