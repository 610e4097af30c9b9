/*
 * Hosts three tabs, scan, update and history, in a ViewPager with a tab indicator, restores the
 * selected tab after recreation, and reports page changes to Tracker. Because the fragment is
 * retained, its list of tab fragments survives recreation, while setupPager rebuilds the pager,
 * the adapter and the indicator on every onActivityCreated. The current tab is saved under
 * "tab_index" and read back in onActivityCreated. The public helpers reach into fixed list
 * positions: 0 holds the scan tab and 1 the update tab.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelsavio.tmmspersonal.R;
import ui.tabs.PageIndicator;
import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.LogTagUtil;
import com.pelsavio.tmmssuite.util.ActivityHelper;

import java.util.ArrayList;

public class SettingFragment extends SherlockFragment {
	private static final String TAG = LogTagUtil.getTag(SettingFragment.class);
	private ViewPager viewPager = null;
	private TabPagerAdapter pagerAdapter = null;
	PageIndicator indicator = null;
	private ArrayList<Fragment> fragments = null;
	/**
	 * Tab to show after setup; it is reset to 0 unless a saved index is present.
	 */
	private int currentTab = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.log(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		currentTab = 0;

		// The -1 default tells a missing key apart from a saved index, because valid tab positions
		// start at 0.
		if (savedInstanceState != null && savedInstanceState.getInt("tab_index", -1) != -1) {
			currentTab = savedInstanceState.getInt("tab_index");
			Logger.log(TAG, "currentItem = " + currentTab);
		}

		setupPager();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.log(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.log(TAG, "onCreateView");
		return inflater
				.inflate(R.layout.threat_setting_fragment, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.log(TAG, "call onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Logger.log(TAG, "call onDetach");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// viewPager is only assigned in setupPager, so this depends on onActivityCreated having
		// run first.
		Logger.log(TAG, "mPager.getCurrentItem() = " + viewPager.getCurrentItem());
		outState.putInt("tab_index", viewPager.getCurrentItem());
	}

	public void showUpdateTab() {
		Logger.log(TAG, "doUpdate");
		// Position 1 is the UpdateFragment added second in setupPager.
		viewPager.setCurrentItem(1);
	}

	private void setupPager() {
		// The list is built only once, so after a configuration change the retained fragment
		// reuses the same tab fragment objects.
		if (fragments == null) {
			fragments = new ArrayList<Fragment>();
			fragments.add(new ScanFragment());
			fragments.add(new UpdateFragment());
			fragments.add(new HistoryFragment());
		}

		viewPager = (ViewPager) getActivity().findViewById(R.id.antimalware_vPager);
		// A new adapter is created on each setup, bound to the current FragmentManager and to the
		// shared fragments list.
		pagerAdapter = new TabPagerAdapter(getFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		indicator = (TabPageIndicator) getActivity().findViewById(R.id.antimalware_indicator);
		indicator.setViewPager(viewPager);
		Logger.log(TAG, "setCurrentItem = "	+ currentTab);
		viewPager.setCurrentItem(currentTab);
		indicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Both dividers are visible only while the user is dragging and are hidden when
				// scrolling stops or settles.
				ActivityHelper.setViewVisibility(getActivity(),
						R.id.ly_tab_divider,
						(arg0 == ViewPager.SCROLL_STATE_DRAGGING));
				ActivityHelper.setViewVisibility(getActivity(),
						R.id.ly_tab_divider_hs,
						(arg0 == ViewPager.SCROLL_STATE_DRAGGING));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				return;
			}

			@Override
			public void onPageSelected(int arg0) {
				// This local shadows the field and only supplies the tracking label; a position
				// outside 0 to 2 would leave it null.
				String currentTab = null;
				switch (arg0) {
				case 0:
					currentTab = "Scan";
					break;
				case 1:
					currentTab = "Update";
					break;
				case 2:
					currentTab = "History";
					break;
				}
				// Sends one tracking event per page selection, with the host activity's simple
				// class name and the tab label.
				Tracker.sendEvent(getActivity().getApplicationContext(), Tracker.PAGE_CATEGORY, getActivity().getClass().getSimpleName(), currentTab, 1);
			}

		});
	}

	public class TabPagerAdapter extends FragmentStatePagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The count follows the list, which setupPager always fills with three fragments.
			return fragments.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = "Error";
			// The modulo keeps the titles cycling past three, for example position 4 gives the
			// updatelog title; with three pages, positions 0 to 2 map directly.
			switch (position % 3) {
			case 0:
				title = getActivity().getString(R.string.anti_mal);
				break;
			case 1:
				title = getActivity().getString(R.string.updatelog);
				break;
			case 2:
				title = getActivity().getString(R.string.log);
				break;
			default:
				break;
			}
			return title;
		}
	}

	public void refreshScan()
	{
		// The null check only covers a null list element; the fragments list itself must already
		// exist, so setupPager must have run first.
		ScanFragment scanFragment = (ScanFragment)fragments.get(0);
		if (scanFragment != null)
		{
			scanFragment.refresh();
		}
	}
	
	public void refreshUpdate()
	{
		// Same precondition as refreshScan, applied to the update tab at position 1.
		UpdateFragment updateFragment = (UpdateFragment)fragments.get(1);
		if (updateFragment != null) {
			updateFragment.refresh();
		}
	}
	
	public ScanFragment getScanFragment()
	{
		// Returns the scan tab from position 0 without any check, so it requires setupPager to
		// have built the list.
		return (ScanFragment)fragments.get(0);
	}
}
