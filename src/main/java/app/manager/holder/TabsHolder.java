/*
 * Keeps the view pager and tab layout of a tabbed screen in final fields; the root layout passed
 * in is not stored.
 */
package app.manager.holder;

import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public final class TabsHolder {

    public final ViewPager pager;

    public final TabLayout tabs;

    public TabsHolder(LinearLayout rootView, ViewPager pager, TabLayout tabs) {
        this.pager = pager;
        this.tabs = tabs;
    }

}
