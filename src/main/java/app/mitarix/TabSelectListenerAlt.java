/*
 * Recolours the stored tab layout through MitaRixActivity.Companion.updateTabColors whenever a tab
 * is selected, in the same way as TabSelectListener. Reselected and unselected tabs do nothing.
 */
package app.mitarix;

import com.google.android.material.tabs.TabLayout;
import com.pelsavio.tmmssuite.consumer.mitarix.MitaRixActivity;

public final class TabSelectListenerAlt implements TabLayout.OnTabSelectedListener {

    public final TabLayout tabLayout;

    public TabSelectListenerAlt(MitaRixActivity activity, TabLayout tab) {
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
        // A null tab is passed on as position -1, so updateTabColors must accept that value.
        int position = tab != null ? tab.getPosition() : -1;
        TabLayout tabLayout = this.tabLayout;
        MitaRixActivity.Companion.updateTabColors(tabLayout, position);
    }
}
