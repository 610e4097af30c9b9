/*
 * Builds a three-tab ViewPager with a tab indicator: safe-surf options, Wi-Fi checker and history.
 * The pager is wired up in onActivityCreated, once the activity's views exist. The adapter records
 * each page it creates in the static fragmentsByPosition map, so onCallStatusChanged can reach
 * page 0. Selecting a page shows the status fragment's switch row, shows the host's block-list
 * menu item only on page 0, and tracks a tab event. The current tab is saved under "tab_index" and
 * restored on recreation.
 */
package com.pelsavio.tmmssuite.consumer.wtp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelsavio.tmmspersonal.R;
import ui.tabs.PageIndicator;
import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.LogTagUtil;
import com.pelsavio.tmmssuite.util.ActivityHelper;

import java.util.HashMap;
import java.util.Map;

public class WtpSettingFragment extends SherlockFragment {
	private static final String logTag = LogTagUtil
			.getTag(WtpSettingFragment.class);

	/**
	 * The map is static, so every instance shares it; it is keyed by page position 0 to 2 and is
	 * cleared in onDestroy.
	 */
	public static Map<Integer, Fragment> fragmentsByPosition = new HashMap<Integer, Fragment>(
			3);

	private ViewPager viewPager = null;
	PageIndicator tabIndicator = null;
	private int currentTab = 0;

	/**
	 * Builds page fragments by position and supplies tab titles from the three strings given to
	 * the constructor.
	 */
	public static class TabPagerAdapter extends FragmentPagerAdapter {
		private String safeSurfTitle = null;
		private String wifiCheckerTitle = null;
		private String historyTitle = null;

		public TabPagerAdapter(FragmentManager fm, String safeSurfTitle,
				String wifiCheckerTitle, String historyTitle) {
			super(fm);

			this.safeSurfTitle = safeSurfTitle;
			this.wifiCheckerTitle = wifiCheckerTitle;
			this.historyTitle = historyTitle;
		}

		@Override
		public int getCount() {
			// get item count - equal to number of tabs
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			SherlockFragment fragment = null;
			// Positions 0, 1 and 2 build the three pages; any other position returns null and is
			// not recorded.
			if (position == 0) {
				fragment = new SafeSurfOptionFragment();
			} else if (position == 1) {
				fragment = new WtpWifiCheckerFragment();
			} else if (position == 2) {
				fragment = (new WtpHistoryFragment())
						.setHistoryType(0);
			}

			// The map holds only fragments built here; a page the pager restores without calling
			// getItem is never entered.
			if (fragment != null) {
				fragmentsByPosition.put(position, (Fragment) fragment);
			}

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = "Error";
			// The position is reduced modulo 3, so 4 gives the Wi-Fi checker title; "Error" is
			// returned only for negative positions, since -1 % 3 is -1.
			if (position % 3 == 0) {
				title = safeSurfTitle;
			} else if (position % 3 == 1) {
				title = wifiCheckerTitle;
			} else if (position % 3 == 2) {
				title = historyTitle;
			}
			return title;
		}
	}

	private void setupViewPager() {
		// after fragment has been instantiated, then display view pager
		// and indicator tabs
		viewPager = (ViewPager) getActivity().findViewById(R.id.wtp_vPager);
		TabPagerAdapter adapter = new TabPagerAdapter(getFragmentManager(),
				getActivity().getString(R.string.protection_level_info_title),
				getActivity().getString(R.string.wifi_checker),
				getActivity().getString(R.string.log));
		viewPager.setAdapter(adapter);

		// Bind the tab indicator to the view pager
		tabIndicator = (TabPageIndicator) getActivity().findViewById(
				R.id.wtp_indicator);
		tabIndicator.setViewPager(viewPager);
		Logger.debug(logTag, "setCurrentItem = " + currentTab);
		// Restores the tab that onActivityCreated read from the saved state, or tab 0.
		viewPager.setCurrentItem(currentTab);

		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int index) {
				// The argument is the scroll state, not a page index: value 1 is
				// ViewPager.SCROLL_STATE_DRAGGING, so both dividers are visible only while the
				// user is dragging.
				ActivityHelper
						.setViewVisibility(getActivity(), R.id.ly_tab_divider, index == 1);
				ActivityHelper.setViewVisibility(getActivity(), R.id.ly_tab_divider_hs,
						index == 1);
			}

			@Override
			public void onPageSelected(int index) {
				SherlockFragmentActivity activity = getSherlockActivity();
				WtpStatusFragment statusFrag = (WtpStatusFragment) activity
						.getSupportFragmentManager().findFragmentById(
								R.id.wtp_status_fragment);
				statusFrag.showSwitchContainer();
				((WtpMainActivity) activity).setShowBlockList(index == 0);
				String eventName = null;
				// An index outside 0 to 2 leaves eventName null when the event is tracked.
				switch (index) {
				case 0:
					eventName = "SafeSurfing";
					break;
				case 1:
					eventName = "WifiChecker";

					break;
				case 2:
					eventName = "History";
					break;
				}

                Tracker.trackEvent(getActivity()
                                .getApplicationContext(), Tracker.CATEGORY_TAB,
                        getActivity().getClass().getSimpleName(),
                        eventName, 1);
			}

			public void onPageScrolled(int arg0, final float arg1,
					final int arg2) {
			}
		});
	}

	public void onCallStatusChanged() {
		Logger.debug(logTag, "onCallStatusChanged");

		// Only page 0 is notified; if the pager has not built it yet, the lookup returns null and
		// nothing happens.
		SafeSurfOptionFragment bwFragment = (SafeSurfOptionFragment) fragmentsByPosition
				.get(0);
		if (bwFragment != null) {
			bwFragment.onStatusChanged();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.debug(logTag, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		currentTab = 0;
		// A saved value of -1 counts as no saved tab, so the pager starts on tab 0.
		if (savedInstanceState != null
				&& savedInstanceState
						.getInt("tab_index", -1) != -1) {
			currentTab = savedInstanceState
					.getInt("tab_index");
			Logger.debug(logTag, "currentItem = " + currentTab);
		}
		
		setupViewPager();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug(logTag, "onCreate");
		super.onCreate(savedInstanceState);
		// The instance is kept across configuration changes, so onDestroy, and with it the
		// clearing of the map, does not run on a rotation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.debug(logTag, "onCreateView");
		
		View root = inflater.inflate(R.layout.wtp_setting_fragment, container, false);

		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		fragmentsByPosition.clear();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// viewPager is set by setupViewPager, so this relies on onActivityCreated having run
		// first.
		Logger.debug(logTag, "mPager.getCurrentItem() = "
				+ viewPager.getCurrentItem());
		outState.putInt("tab_index",
				viewPager.getCurrentItem());
	}
}
