/*
 * Shows the call block, text block (only when text is supported) and history pages in a ViewPager
 * with a tab indicator. The page instances are built once, and the fragment is retained across
 * configuration changes, so the same instances are served again. The open tab is saved and
 * restored by position. Each page change updates the SHOW_APPROVE_MENU value read by the host
 * activity's menu, and tracks the tab. Clicks and refresh requests from the activity are passed
 * down to the pages by their position in the list.
 */
package com.pelsavio.tmmssuite.consumer.antispam;

import android.annotation.SuppressLint;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.tmmspersonal.R;
import ui.tabs.PageIndicator;
import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator;
import com.pelsavio.tmmssuite.core.sys.ContextProvider;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.feature.FeatureSettings;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.ActivityHelper;

import java.util.ArrayList;

public class CallTextSettingFragment extends Fragment implements ClickHandler {
    /**
     * Position 0 is CallBlockFragment. Position 1 is TextBlockFragment when text is supported, and
     * history is last. Callers below rely on this order.
     */
    private ArrayList<Fragment> pages;
    private ViewPager pager;
    private TabPagerAdapter pagerAdapter;
    private PageIndicator tabIndicator;
    private int selectedTab = 0; // call tab

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps the pages list across configuration changes, so setupPager reuses it
        // instead of creating new page fragments.
        setRetainInstance(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.calltext_setting_fragment, container, false);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the pager, so setupPager has to have run before state is saved.
        outState.putInt("tab_index", pager.getCurrentItem());
    }
    
    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // -1 marks a missing key. In that case, and when there is no saved state, the first tab,
        // call, is opened.
        selectedTab = 0;
        if (savedState != null) {
            int saved = savedState.getInt("tab_index", -1);
            if (saved != -1)
                selectedTab = savedState.getInt("tab_index");
        }
        setupPager();
    }

    private void setupPager() {
        if (pages == null) {
            pages = new ArrayList<Fragment>();
            pages.add(new CallBlockFragment());
            if(FeatureSettings.isTextSupported()) {
                pages.add(new TextBlockFragment());
            }
            pages.add(new HistoryFragment());
        }

        // Pager and indicator are found through the activity, so they have to be in the activity's
        // layout once this fragment's view is attached.
        pager = (ViewPager) getActivity().findViewById(R.id.calltext_vPager);
        // Built with this fragment's own fragment manager, not a child manager.
        pagerAdapter = new TabPagerAdapter(getFragmentManager());
        pager.setAdapter(pagerAdapter);

        tabIndicator = (TabPageIndicator) getActivity().findViewById(R.id.calltext_indicator);
        tabIndicator.setViewPager(pager);
        Logger.debug("setCurrentItem = " + selectedTab);
        // The restored tab is applied after the indicator is attached to the pager.
        pager.setCurrentItem(selectedTab);

        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @SuppressLint("NewApi")
            @Override
            public void onPageSelected(int index) {
                Boolean isTextFeatureSupported = FeatureSettings.isTextSupported();
                // History sits at position 2 with text support and at 1 without. The approve menu
                // is hidden only there, and invalidateOptionsMenu makes the activity re-run
                // onPrepareOptionsMenu.
                if (index == (isTextFeatureSupported?2:1)) {
                    ContextProvider.putValue(PrefKeys.SHOW_APPROVE_MENU, false);
                } else {
                    ContextProvider.putValue(PrefKeys.SHOW_APPROVE_MENU, true);
                }
                getActivity().invalidateOptionsMenu();
                String label = null;
                switch(index) {
                case 0:
                    label = "Call";
                    break;
                case 1:
                    // Without text support, position 1 is history, so the label follows the same
                    // layout as the pages list.
                    label = (isTextFeatureSupported?"Text":"History");
                    break;
                case 2:
                    label = "History";
                    break;
                default:
                    break;
                }
                Tracker.track(getActivity(), Tracker.CATEGORY_TAB, getActivity().getClass().getSimpleName(), label, 1);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Both tab dividers show only while the scroll state is 1, which ViewPager uses
                // for dragging, and hide in every other state.
                ActivityHelper.setViewVisibility(getActivity(), R.id.ly_tab_divider, state == 1 ? true : false);
                ActivityHelper.setViewVisibility(getActivity(), R.id.ly_tab_divider_hs, state == 1 ? true
                        : false);
            }
        });
    }

    /**
     * Serves the fixed instances from pages instead of creating new ones per position.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "Error";
            Boolean isTextFeatureSupported = FeatureSettings.isTextSupported();
            if(isTextFeatureSupported) {
                // The modulus maps each position to a title in list order. With text support, 0 is
                // call, 1 is text and 2 is log. Without it, 0 is call and 1 is log.
                switch(position % 3) {
                case 0:
                    title = getActivity().getString(R.string.call_tab);
                    break;
                case 1:
                    title = getActivity().getString(R.string.text_tab);
                    break;
                case 2:
                    title = getActivity().getString(R.string.log);
                    break;
                }
            } else {
                switch(position % 2) {
                case 0:
                    title = getActivity().getString(R.string.call_tab);
                    break;
                case 1:
                    title = getActivity().getString(R.string.log);
                    break;
                }
            }
            return title;
        } 
    }

    @Override
    public boolean onClick(View view) {
        // Each page is cast to ClickHandler. The first page that returns true stops the search.
        for (Fragment fragment : pages) {
            if (((ClickHandler) fragment).onClick(view)) {
                return true;
            }
        }
        return false;
    }
    
    public int currentTab() {
        return pager.getCurrentItem();
    }
    /*
     * Refreshes the call block page
     */
    public void refreshCallBlock() {
        // Relies on position 0 holding the CallBlockFragment.
        CallBlockFragment fragment = (CallBlockFragment) pages.get(0);
        fragment.refreshViews();
    }
    
    /*
     * Refreshes the text block page
     */
    public void refreshTextBlock() {
        // Relies on position 1 holding the TextBlockFragment, which holds when text is supported.
        TextBlockFragment fragment = (TextBlockFragment) pages.get(1);
        fragment.refreshState();
    }
}
