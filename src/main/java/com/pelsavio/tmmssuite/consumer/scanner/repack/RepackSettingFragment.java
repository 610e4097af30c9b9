/*
 * Builds a tabbed pager over two fragments: options first, approved list second. The fragment list
 * is created once and reused. The pager gets a TabPagerAdapter constructed with this fragment, and
 * a TabPageIndicator is attached to the pager and given a page-change listener. The current tab
 * index is saved under "tab_index" and restored in onActivityCreated before the pager is set up.
 */
package com.pelsavio.tmmssuite.consumer.scanner.repack;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import ui.tabs.PageIndicator;
import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator;
import com.pelsavio.tmmssuite.util.LogUtil;

import java.util.ArrayList;

public class RepackSettingFragment extends SherlockFragment {

	private ViewPager pager = null;
	private TabPagerAdapter pagerAdapter = null;
	PageIndicator tabIndicator = null;
	/**
	 * Raw list whose order defines the tabs: index 0 holds the options fragment, index 1 the
	 * approved list.
	 */
	ArrayList fragments = null;

	private int currentTab = 0;

	private static final String LOG_TAG = LogUtil
			.getTag(RepackSettingFragment.class);

	private void setupPager() {

		// The null check keeps the same two fragment instances if setupPager runs again.
		if (fragments == null) {
			fragments = new ArrayList<>();
			
			RepackOptionFragment op = new RepackOptionFragment();
			RepackApprovedListFragment approve = new RepackApprovedListFragment();
			
			fragments.add(op);
			fragments.add(approve);
		}

		pager = (ViewPager) this.getActivity().findViewById(2131559208);
		// Uses the activity-level fragment manager from getFragmentManager, not a child manager.
		pagerAdapter = new TabPagerAdapter(this, this.getFragmentManager());
		pager.setAdapter(pagerAdapter);
		tabIndicator = (TabPageIndicator) this.getActivity().findViewById(
				2131559207);
		// The indicator is attached to the pager before the page-change listener is set and before
		// setCurrentItem.
		tabIndicator.setViewPager(pager);

		tabIndicator.setOnPageChangeListener(new PageChangeListener(this));
		
		Log.d(LOG_TAG, "setCurrentItem = " + currentTab);
		// Selects the restored tab, or 0 on a fresh start.
		pager.setCurrentItem(currentTab);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		Log.d(LOG_TAG, "onActivityCreated");

		super.onActivityCreated(savedInstanceState);

		// Reset first so an absent or -1 saved value falls back to the first tab. For example, a
		// saved 1 reopens the approved-list tab.
		currentTab = 0;

		if (savedInstanceState != null
				&& savedInstanceState.getInt("tab_index", -1) != -1) {
			currentTab = savedInstanceState.getInt("tab_index");
			Log.d(LOG_TAG, "currentItem = " + currentTab);
		}

		setupPager();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.d(LOG_TAG, "onCreateView");
		View view = inflater.inflate(2130903188, container,
				false);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		Log.d(LOG_TAG, "mPager.getCurrentItem() = " + pager.getCurrentItem());
		// pager is assigned in setupPager, called from onActivityCreated, so the index saved is
		// the page showing at that moment.
		outState.putInt("tab_index",
				pager.getCurrentItem());
	}

	@Override
	public void onStart() {
		Log.d(LOG_TAG, "onStart");
		super.onStart();
	}

}
