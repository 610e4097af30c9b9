/*
 * Holds a ViewPager with a tab indicator over two pages, the options page and then the
 * approved-list page. setupPager builds the page list once, attaches a PrivacyPagerAdapter that is
 * given this fragment, links the indicator and selects the current tab. The selected tab is saved
 * under tab_index and read back before the pager is set up.
 */
package com.pelsavio.tmmssuite.consumer.scanner.privacy;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelsavio.tmmspersonal.R;
import ui.tabs.PageIndicator;
import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator;
import com.pelsavio.tmmssuite.util.LogUtil;

import java.util.ArrayList;

public class PrivacySettingFragment extends SherlockFragment {

	private final static String TAG = LogUtil.makeTag(PrivacySettingFragment.class);
	private ViewPager viewPager = null;
	private PrivacyPagerAdapter pagerAdapter = null;
	PageIndicator tabIndicator = null;
	ArrayList fragments = null;
	/**
	 * Page to select when the pager is set up: 0, the first page, unless a saved tab_index exists.
	 */
	private int currentTab = 0;

	private void setupPager() {
		// The list is built only once per instance, so a repeated setupPager reuses the same two
		// page fragments.
		if (fragments == null) {
			fragments = new ArrayList();

			fragments.add(new PrivacyOptionFragment());
			fragments.add(new PrivacyApprovedListFragment());
		}
		viewPager = (ViewPager) getActivity().findViewById(R.id.main_pager);
		// Uses the fragment manager this fragment was added with, not a child manager.
		pagerAdapter = new PrivacyPagerAdapter(this, getFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabIndicator = (TabPageIndicator) getActivity().findViewById(
				R.id.indicator);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setOnPageChangeListener(new PagerPageChangeListener(this));
		
		Log.d(TAG, "setCurrentItem = " + currentTab);
		viewPager.setCurrentItem(currentTab);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated");
		
		super.onActivityCreated(savedInstanceState);

		currentTab = 0;
		// -1 stands for an absent key; e.g. a saved 1 reselects the second page.
		if(savedInstanceState != null && savedInstanceState
				.getInt("tab_index", -1) != -1) {
			currentTab = savedInstanceState.getInt("tab_index");
				Log.d(TAG, "currentItem = " + currentTab);
		}
		
		// setup ViewPager
		setupPager();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View v = inflater
				.inflate(
						com.pelsavio.tmmssuite.consumer.main.R.layout.fragment_tab_main,
						container, false);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "mPager.getCurrentItem() = " + viewPager.getCurrentItem());
		// Stores the current page for onActivityCreated; viewPager must already be set up, which
		// onActivityCreated does.
		outState.putInt("tab_index", viewPager.getCurrentItem());
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
	}

}
