/*
 * Handles taps on tabs by moving the indicator's ViewPager to the tapped tab's index.
 */
package ui.tabs;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator;

public final class TabClickListener implements View.OnClickListener {
    public final TabPageIndicator indicator;

    public TabClickListener(TabPageIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onClick(View view) {
        // Only IndicatorTabView instances may use this listener; any other view throws
        // ClassCastException here.
        IndicatorTabView tabView = (IndicatorTabView) view;
        TabPageIndicator indicator = this.indicator;
        // The current page is read before switching, so a tap on the tab already selected can be
        // told apart.
        int currentItem = indicator.viewPager.getCurrentItem();
        int index = tabView.index;
        indicator.viewPager.setCurrentItem(index);
        if (currentItem == index) {
            // reselecting the current tab has no further effect
            indicator.getClass();
        }

    }
}
