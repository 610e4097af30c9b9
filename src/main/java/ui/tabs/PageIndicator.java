/*
 * The contract for a pager indicator: it is itself a page-change listener, and it accepts both a
 * ViewPager to follow and a separate page-change listener.
 */
package ui.tabs;

import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends OnPageChangeListener {
    void setOnPageChangeListener(OnPageChangeListener listener);

    void setViewPager(ViewPager viewPager);
}
