/*
 * Reacts to a tab being selected by asking MitaRixActivity.Companion.updateTabColors to recolour
 * the stored tab layout for the new position. Reselect and unselect events are ignored.
 */
package app.mitarix;

import com.google.android.material.tabs.TabLayout;
import com.pelsavio.tmmssuite.consumer.mitarix.MitaRixActivity;

public final class TabSelectListener implements TabLayout.OnTabSelectedListener {

    public final TabLayout tabLayout;

    public TabSelectListener(MitaRixActivity activity, TabLayout tab) {
        this.tabLayout = tab;
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // A null tab is reported as position -1 rather than skipped.
        int position = tab != null ? tab.getPosition() : -1;
        TabLayout tabLayout = this.tabLayout;
        MitaRixActivity.Companion.updateTabColors(tabLayout, position);
    }
}
