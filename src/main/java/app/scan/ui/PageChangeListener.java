/*
 * Mirrors the pager's drag state onto two views of the hosting activity: while a drag is in
 * progress both views get a true flag through AppUtils.setViewState, and any other scroll state
 * clears it. TabbedFragment registers one instance with mode 0 on its ViewPager and one with mode
 * 1 on its tab indicator. Both modes take the same path.
 */
package app.scan.ui;

import androidx.fragment.app.Fragment;

import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import app.util.AppUtils;

public final class PageChangeListener implements OnPageChangeListener {
    public final int mode;
    public final TabbedFragment fragment;

    public PageChangeListener(TabbedFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    // Both views are flagged while the user drags the pager (state 1).
    @Override
    public final void onPageScrollStateChanged(int i) {
        // The activity is fetched on each call rather than cached, so the flags go to whichever
        // activity the fragment is attached to when the state changes.
        switch (this.mode) {
            case 0: {
                Fragment fragment = this.fragment;
                AppUtils.setViewState(fragment.getActivity(), 2131363134, i == 1);
                AppUtils.setViewState(fragment.getActivity(), 2131363135, i == 1);
                return;
            }
            default: {
                Fragment fragment = this.fragment;
                AppUtils.setViewState(fragment.getActivity(), 2131363134, i == 1);
                AppUtils.setViewState(fragment.getActivity(), 2131363135, i == 1);
                return;
            }
        }
    }

    @Override
    public final void onPageScrolled(int i, float f, int i2) {
        int i3 = this.mode;
    }

    @Override
    public final void onPageSelected(int i) {
        int i2 = this.mode;
    }

    private final void updateState(int state) {
    }

    private final void updatePosition(int position) {
    }

    private final void updateScroll(float positionOffset, int positionOffsetPixels, int position) {
    }

    private final void updateScrollOffset(float positionOffset, int positionOffsetPixels, int position) {
    }
}
