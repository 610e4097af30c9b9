/*
 * Hosts a tabbed ViewPager with three pages (protection, remote lock, remote wipe) and remembers
 * which tab was showing across saved instance state. The page fragments are created once and
 * passed to TabPagerAdapter through this fragment. On resume, and whenever propagateStatusChange
 * is called, the host's permission mask goes to the protection and wipe pages, the two that change
 * their controls by permission.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import com.pelsavio.tmmspersonal.R;
import ui.tabs.PageIndicator;
import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator;
import com.pelsavio.tmmssuite.util.LogTagUtil;

import java.util.ArrayList;

public class SettingFragment extends Fragment {
	private final static String TAG = LogTagUtil.getTag(SettingFragment.class);
	
	private ViewPager viewPager = null;
    private TabPagerAdapter pagerAdapter = null;
    PageIndicator tabIndicator = null;
    /**
     * The order is fixed at index 0 ProtectionFragment, 1 RemoteLockFragment and 2
     * RemoteWipeFragment. propagateStatusChange casts by these indexes, so reordering the list
     * breaks it.
     */
    ArrayList fragments = null;
    
    private int currentTab = 0;
    
    /**
     * The list and the pager are built on the first call only. Later calls keep them, register the
     * page change listener again and move to currentTab.
     */
    private void setupTabs() {
        if (fragments == null) {
            fragments = new ArrayList();
            fragments.add(new ProtectionFragment());
            fragments.add(new RemoteLockFragment());
            fragments.add(new RemoteWipeFragment());
        } 
        
        if (viewPager == null) {
            viewPager = (ViewPager) this.getActivity().findViewById(R.id.antimalware_vPager);
            pagerAdapter = new TabPagerAdapter(this, getFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            
            tabIndicator = (TabPageIndicator) this.getActivity().findViewById(R.id.antimalware_indicator);
            tabIndicator.setViewPager(viewPager);
        }
        
        tabIndicator.setOnPageChangeListener(new PagerPageChangeListener(this));
        Log.d(TAG, "setCurrentItem = " + currentTab);
        viewPager.setCurrentItem(currentTab);
    }
	
    /**
     * RemoteLockFragment at index 1 is not notified and updates itself on its own resume. Each
     * child also checks its own state and ignores the call when it is not resumed.
     */
    public void propagateStatusChange(int permissionStateMask) {
        // If this event (subscribed to global permission state changes) occurs
        // at the moment when the fragment object is not ready, i.e., not visible,
        // ignore it 
        if (!this.isAdded() || !this.isResumed() || this.isDetached() || this.isRemoving()) {
            return;
        }
        
        ((ProtectionFragment)fragments.get(0)).updateControlsForPermissions(permissionStateMask);
        ((RemoteWipeFragment)fragments.get(2)).updateEnabledState(permissionStateMask);
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Log.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		
        // Starts on the first tab, and "tab_index" is read with -1 meaning no saved value.
        // Example: a saved 2 gives currentTab 2, so setupTabs opens the wipe page.
        currentTab = 0;
        if (savedInstanceState != null) {
            int tabIndex = savedInstanceState.getInt("tab_index", -1);
            if (tabIndex != -1) {
                currentTab = savedInstanceState.getInt("tab_index");
                Log.d(TAG, "currentItem = " + currentTab);
            }
        }
        
		setupTabs();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
	    super.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.antitheft_setting_fragment, container, false);
    }
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    
	    AntiTheftMain antiTheftActivity = (AntiTheftMain)getActivity();
	    int permStateMask = antiTheftActivity.computePermissionState();
	    propagateStatusChange(permStateMask);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
        Log.d(TAG, "mPager.getCurrentItem() = " + viewPager.getCurrentItem());
        // Saves the pager's live position under the same key that onActivityCreated reads back.
        outState.putInt("tab_index", viewPager.getCurrentItem());
	}
	
	@Override
	public void onStart()
	{
		Log.d(TAG, "onStart");
		super.onStart();		
	}
}
