/*
 * ViewPager page-change listener whose three callbacks are all empty, so scrolling, page selection
 * and scroll-state changes are ignored.
 */
package app.lock.ui;

import androidx.viewpager.widget.ViewPager;

public final class EmptyPageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public final void onPageScrolled(int pos, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageSelected(int pos) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
