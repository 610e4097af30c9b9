/*
 * Builds a two-page tab pager for the IM screen, with the app list IMFragment on page 0 and
 * SafeSurfOptionFragment on page 1. TabPagerAdapter records every page it creates in the static
 * fragmentsByPosition, so notifyStatusChanged can reach both pages; onDestroy clears that map. The
 * pager is built in onActivityCreated because it finds its views through the activity. The
 * selected tab is saved under "tab_index" and restored from it.
 */
package com.pelsavio.tmmssuite.consumer.wtp.im;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelsavio.tmmspersonal.R;
import ui.tabs.PageIndicator;
import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator;
import com.pelsavio.tmmssuite.consumer.wtp.SafeSurfOptionFragment;
import com.pelsavio.tmmssuite.consumer.wtp.WtpStatusFragment;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.util.LogTagUtil;

import java.util.HashMap;
import java.util.Map;

public class SettingFragment extends SherlockFragment {
	private static final String logTag = LogTagUtil.getLogTag(SettingFragment.class);	
		
	/**
	 * This map is static, so it is shared by every instance; its keys are the page positions 0 and
	 * 1.
	 */
	public static Map<Integer, Fragment> fragmentsByPosition = new HashMap<Integer, Fragment>(2);
	private ViewPager viewPager = null;
	PageIndicator tabIndicator = null;	
	private int currentTab = 0;
	
	/**
	 * The pager and indicator are looked up in the activity's layout, so this method must run
	 * after the activity has set its content view.
	 */
	private void setupPager(){
        viewPager = (ViewPager) getActivity().findViewById(R.id.wtp_vPager);
		TabPagerAdapter adapter = new TabPagerAdapter(getFragmentManager(),getActivity().getString(R.string.protection_app),getActivity().getString(R.string.setting));
		viewPager.setAdapter(adapter);	
	
		tabIndicator = (TabPageIndicator)getActivity().findViewById(R.id.wtp_indicator);	
		tabIndicator.setViewPager(viewPager);
		
		Logger.info(logTag, "setCurrentItem = " + currentTab);	
		// The saved tab is selected only after the indicator is attached, so that the indicator
		// shows the same page.
		viewPager.setCurrentItem(currentTab);

		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {			
			@Override
			public void b(int arg0) {
				// Both tab dividers are shown only when the index is 1 and hidden for every other
				// index.
				ActivityHelper.setVisible(getActivity(), R.id.ly_tab_divider, arg0 == 1);
				ActivityHelper.setVisible(getActivity(), R.id.ly_tab_divider_hs, arg0 == 1);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {				
			}
			
			@Override
			public void a(int arg0) {
				((WtpStatusFragment)getSherlockActivity().getSupportFragmentManager().findFragmentById(R.id.wtp_status_fragment)).onStatusChanged();
				String trackName = null;
				switch(arg0){
				case 0:
					trackName = "IM_List";
					break;
				case 1:
					trackName = "IM_Setting";				
					break;
				}		
				Tracker.trackEvent(getActivity().getApplicationContext(), Tracker.CATEGORY_IM_TAB,
						getActivity().getClass().getSimpleName(), trackName, 1);	
			}
		});
	}
	
	public void notifyStatusChanged() {
		Logger.debug(logTag, "onCallStatusChanged");
		
		// A page that has not been created yet has no entry in the map, so it is skipped.
		SafeSurfOptionFragment frSettings = (SafeSurfOptionFragment) fragmentsByPosition.get(1);
		if (frSettings != null) {
			frSettings.onStatusChanged();
		}
		IMFragment listAppFragment = (IMFragment) fragmentsByPosition.get(0);
		if (listAppFragment != null) {
			listAppFragment.refreshList();
		}
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		Logger.info(logTag, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// The tab is reset to 0 each time; a saved index is used only when a value other than the
		// -1 default was stored.
		currentTab = 0;
		if(savedInstanceState != null){
			if(savedInstanceState.getInt("tab_index", -1) != -1){
				currentTab = savedInstanceState.getInt("tab_index");
				Logger.info(logTag, "currentItem = " + currentTab);
			}
		}
		setupPager();
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info(logTag, "onCreate");
        super.onCreate(savedInstanceState);
        // The fragment object survives configuration changes, but currentTab is still reset in
        // onActivityCreated.
        setRetainInstance(true);    
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		Logger.info(logTag, "onCreateView");
        View rootView = inflater.inflate(R.layout.wtp_setting_fragment, container, false);

        return rootView;
    }
	
	@Override
	public void onDestroy() {		
		super.onDestroy();
		// Clearing the static map stops notifyStatusChanged from reaching pages of an instance
		// that has been destroyed.
		fragmentsByPosition.clear();
	}
		
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		Logger.info(logTag, "mPager.getCurrentItem() = " + viewPager.getCurrentItem());
		outState.putInt("tab_index", viewPager.getCurrentItem());
	}
	
	public static class TabPagerAdapter extends FragmentPagerAdapter {
		private String protectionTitle = null;
		private String settingTitle = null;
		
		public TabPagerAdapter(FragmentManager fm,String protectionTitle ,String settingTitle) {
			super(fm);
			this.protectionTitle = protectionTitle;
			this.settingTitle = settingTitle;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			SherlockFragment fragment = null;
			if (position == 0) {
				fragment = new IMFragment();
			} else if (position == 1) {
				fragment = new SafeSurfOptionFragment().setUsedInIm(true);
			}

			if (fragment != null) {
				fragmentsByPosition.put(position, fragment);
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title;
			// For non-negative positions, % 2 gives only 0 or 1; a negative position gives -1 and
			// the title "Error".
			switch (position % 2) {
			case 0:
				title = protectionTitle;
				break;

			case 1:
				title = settingTitle;
				break;
			default:
				title = "Error";
				break;
			}
			return title;
		}
	}
}
