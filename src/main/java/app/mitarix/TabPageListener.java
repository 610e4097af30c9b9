/*
 * Keeps a TabLayout's selection in step with a ViewPager by selecting the matching tab whenever a
 * page is selected. The scroll callbacks are deliberately no-ops.
 */
package app.mitarix;

import com.google.android.material.tabs.TabLayout;

import androidx.viewpager.widget.ViewPager;

public final class TabPageListener extends ViewPager.SimpleOnPageChangeListener {

    public final TabLayout tabLayout;

    public TabPageListener(TabLayout tab) {
        this.tabLayout = tab;
    }

    @Override
    public final void onPageSelected(int position) {
        TabLayout.Tab tab;
        // Visibility 0 is View.VISIBLE, so tabs are selected here only while the tab layout is
        // invisible or gone.
        if (this.tabLayout.getVisibility() != 0) {
            tab = this.tabLayout.getTabAt(position);
            if (tab != null) {
                tab.select();
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
