/*
 * Shows and edits two anti-theft toggles, remote locate and SIM card lock, plus the device name,
 * and keeps each checkbox, its description text and AntiTheftSettings in step. onAttach stores the
 * host as both StatusChangeListener and AntiTheftMain. onActivityCreated then fetches the
 * NetworkJobManager, reads the stored flags into the views and binds click listeners to each
 * checkbox and its row. Every resume recomputes the host's permission mask and enables or greys
 * out the controls through updateControlsForPermissions, which SettingFragment also calls. Results
 * from launched screens either commit the checkbox state through the setters or put back the saved
 * flag.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamSettings;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.settings.AntiTheftSettings;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.DeviceLocale;
import com.pelsavio.tmmssuite.util.FeatureSupport;
import com.pelsavio.tmmssuite.util.SimInfoStore;
import com.pelsavio.tmmssuite.util.ViewStateBinder;

public class ProtectionFragment extends Fragment {    
    
    /**
     * Shows the name from NetworkJobManager; it keeps the layout's own text while that name is
     * empty.
     */
    private TextView deviceNameDesc;
    
    /**
     * Host activity, told after the remote locate flag changes; it is set in onAttach, so
     * setFindMyAndroidEnabled needs the fragment attached first.
     */
    private StatusChangeListener listener = null;
    
    // this ref is for internal use
    private AntiTheftMain antiTheftActivity = null;
    
    /**
     * Last committed values of the two settings; the setters compare against them so that only a
     * real change is saved, described and tracked.
     */
    private boolean findMyAndroidEnabled = false;
    private boolean simCardLockEnabled = false; 
    
    CheckBox findMyAndroidCheck = null;
    private RelativeLayout findMyAndroidLayout = null;
    CheckBox simCardLockCheck = null;
    private LinearLayout simLockLayout = null;
    
    private TextView findMyAndroidDesc = null;
    private TextView simCardLockDesc = null;
    
    private LinearLayout editDeviceNameLayout = null;
    
    boolean returnedFromSettings = false;
        
    private AlertDialog.Builder locateDialogBuilder = null;
    
    NetworkJobManager jobManager;
    
    /**
     * Must run after jobManager is set, since it ends with showDeviceName. Views are looked up
     * through the activity, so the fragment's layout must already be in the activity's hierarchy.
     * Each stored flag picks the description text: true gives the hint string, false gives the
     * disabled string.
     */
    private void initViews(){
        simLockLayout = (LinearLayout) this.getActivity().findViewById(R.id.ll_sim_lock);
        findMyAndroidDesc = (TextView) this.getActivity().findViewById(R.id.tv_find_my_android_desc);
        simCardLockDesc = (TextView) this.getActivity().findViewById(R.id.tv_sim_card_lock_desc);
        
        findMyAndroidEnabled = AntiTheftSettings.isFindMyAndroidEnabled();
        simCardLockEnabled = AntiTheftSettings.isSimCardLockEnabled();
        
        findMyAndroidCheck = (CheckBox)this.getActivity().findViewById(R.id.cb_find_my_android);
        findMyAndroidLayout = (RelativeLayout) this.getActivity().findViewById(R.id.ly_find_my_android);
        simCardLockCheck = (CheckBox)this.getActivity().findViewById(R.id.cb_sim_card_lock);
        
        findMyAndroidCheck.setChecked(findMyAndroidEnabled);
        simCardLockCheck.setChecked(simCardLockEnabled);
        findMyAndroidDesc.setText(findMyAndroidEnabled?R.string.locate_device_hint : R.string.disabled);
        simCardLockDesc.setText(simCardLockEnabled?R.string.sim_monitor_hint : R.string.disabled);
        
        editDeviceNameLayout = (LinearLayout)this.getActivity().findViewById(R.id.ll_edit_device_name);
        editDeviceNameLayout.setOnClickListener(new EditDeviceNameListener(this));
        
        deviceNameDesc = (TextView) getActivity().findViewById(R.id.tv_device_name_desc);
        showDeviceName();
    }

    /**
     * Always forces the checkbox to the given value, even when nothing changed, which lets callers
     * reset a checkbox the user toggled. Only when the value differs from the cached flag does it
     * save it, update the description, notify the host and send a tracking event labelled with the
     * host class name.
     */
    private void setFindMyAndroidEnabled(boolean enable) {
        findMyAndroidCheck.setChecked(enable);
        
        if (findMyAndroidEnabled != enable) {
            findMyAndroidEnabled = enable;
            AntiTheftSettings.setFindMyAndroidEnabled(enable);
            
            findMyAndroidDesc.setText(enable?R.string.locate_device_hint : R.string.disabled);
            // listener starts null and is only filled in by onAttach.
            listener.onStatusChanged();
            
            Tracker.trackEvent(this.getActivity().getApplicationContext(), 
            		Tracker.EVENT_CATEGORY,this.getActivity().getClass().getSimpleName(),enable?"RemoteLocate_ChangedTo_Enabled":"RemoteLocate_ChangedTo_Disabled", 1);
        }
    }
	
    /**
     * Returns locateDialogBuilder when that field is non-null, otherwise a new builder on each
     * call; the caller must create or show it. Both buttons call back into this fragment through
     * their listener classes.
     */
    final AlertDialog.Builder buildLocateDialog() {
        if (locateDialogBuilder != null) {
            return locateDialogBuilder;
        }
        
        FragmentActivity act = this.getActivity();
        AlertDialog.Builder b = new AlertDialog.Builder(act);
        b.setIcon(R.drawable.ic_launch);
        b.setTitle(R.string.ldp_locate_dialog_titile);
        b.setMessage(R.string.ldp_locate_dialog_text);
        // Not cancelable, so the user must leave through one of the two buttons.
        b.setCancelable(false);
        b.setNegativeButton(R.string.cancel_button, new CancelLocateListener(this));
        b.setPositiveButton(R.string.continue_scan, new ContinueLocateListener(this));    
        
        return b;
    }
    
    
    /**
     * Follows the same change check as setFindMyAndroidEnabled but does not notify the listener. A
     * change to enabled also re-reads settings and records the current SIM serial when it differs
     * from the locked one.
     */
    final void setSimCardLockEnabled(boolean enable) {
        simCardLockCheck.setChecked(enable);
        if (simCardLockEnabled != enable) {
            simCardLockEnabled = enable;
            AntiTheftSettings.setSimCardLockEnabled(enable);
            simCardLockDesc.setText(enable?R.string.sim_monitor_hint : R.string.disabled);
            
            Context appCtx = this.getActivity().getApplicationContext();
            Tracker.trackEvent(appCtx, 
                Tracker.EVENT_CATEGORY, this.getActivity().getClass().getSimpleName(), (enable?"SimCardLock_ChangedTo_Enabled":"SimCardLock_ChangedTo_Disabled"), 1);
            
            // Compares the serial stored as locked with the one SimInfoStore reports now, and
            // treats null on both sides as equal. Example: locked "A" and current "B" gives
            // differentSim true and saves "B"; locked null and current null saves nothing; locked
            // "A" and current null counts as different and saves null.
            if (enable) {
                // Reloads AntiTheftSettings from the application context before the locked serial
                // is read.
                AntiTheftSettings.load(appCtx);
                String ds = AntiTheftSettings.getLockedSimSerial();
                String lck = SimInfoStore.getSimSerial(appCtx);
                
                boolean differentSim = false;
                if (ds == null) {
                    if (lck != null) {
                        differentSim = true;
                    }
                } else {
                    differentSim = !ds.equals(lck);
                }

                if (differentSim) {
                    SimInfoStore.saveSimSerial(appCtx, false, lck);    
                }
            }
        }
    }
	
    /**
     * Each toggle gets one listener instance, shared by the checkbox and, through ViewStateBinder,
     * its surrounding row, so a tap on either goes to the same handler. BatteryState is the
     * listener for the SIM lock toggle. Needs initViews first so these views are non-null.
     */
    private void bindListeners(){
        LocateToggleListener locateToggleListener = new LocateToggleListener(this);
        ViewStateBinder linkFindMyAndroid = new ViewStateBinder(findMyAndroidLayout, findMyAndroidCheck);
        linkFindMyAndroid.bind(locateToggleListener);
        findMyAndroidCheck.setOnClickListener(locateToggleListener);
        
        // Check SIM Change
        BatteryState simCardLockToggleListener = new BatteryState(this);
        ViewStateBinder linkSimCardLock = new ViewStateBinder(simLockLayout, simCardLockCheck);
        linkSimCardLock.bind(simCardLockToggleListener);
        simCardLockCheck.setOnClickListener(simCardLockToggleListener);
    }

    /**
     * Called at setup and again when a result code 200 arrives; a null or empty name leaves the
     * current text in place.
     */
    private void showDeviceName() {
        String deviceName = jobManager.getDeviceName();
        if(!TextUtils.isEmpty(deviceName)){
            deviceNameDesc.setText(deviceName);
        }
    }
    
    // Enable/disable controls according to permissions granted.
    public void updateControlsForPermissions(int permissionStateMask) {
        // If this event (subscribed to global permission state changes) occurs
        // at the moment when the fragment object is not ready, i.e., not visible,
        // ignore it 
        if (!this.isAdded() || !this.isResumed() || this.isDetached() || this.isRemoving()) {
            return;
        }
        
        AntiTheftMain antiTheftActivity = (AntiTheftMain)this.getActivity();
        
        // Either missing device admin or missing location permission switches off and locks both
        // toggles. setChecked is called directly rather than through the setters, so
        // AntiTheftSettings keeps the saved flags and they come back once the permissions return.
        // Only the SIM lock description is reset here.
        if (!antiTheftActivity.isDeviceAdminEnabled(permissionStateMask) ||
                !antiTheftActivity.isLocationPermissionGranted(permissionStateMask)) {

            findMyAndroidCheck.setChecked(false);
            findMyAndroidCheck.setClickable(false);
            findMyAndroidCheck.setEnabled(false);
            findMyAndroidLayout.setClickable(false);
            findMyAndroidLayout.setEnabled(false);
            
            // Check SIM Change
            simCardLockCheck.setChecked(false);
            simCardLockCheck.setClickable(false);
            simCardLockCheck.setEnabled(false);
            simLockLayout.setClickable(false);
            simLockLayout.setEnabled(false);
            
            // Update descriptions
            simCardLockDesc.setText(R.string.disabled);
            
            // The device name row follows the same permission rule as the toggles.
            editDeviceNameLayout.setClickable(false);
            editDeviceNameLayout.setEnabled(false);
        }
        else {
            // Sync "find my device" state
            AntiTheftSettings.load(AntiSpamSettings.getAppContext());
            findMyAndroidCheck.setChecked(AntiTheftSettings.isFindMyAndroidEnabled());
            findMyAndroidCheck.setClickable(true);
            findMyAndroidCheck.setEnabled(true);
            findMyAndroidLayout.setClickable(true);
            findMyAndroidLayout.setEnabled(true);
            
            // Check SIM Change
            simCardLockCheck.setChecked(AntiTheftSettings.isSimCardLockEnabled());
            simCardLockCheck.setClickable(true);
            simCardLockCheck.setEnabled(true);
            simLockLayout.setClickable(true);
            simLockLayout.setEnabled(true);
            
            // Update descriptions
            if (simCardLockCheck.isChecked()) {
                simCardLockDesc.setText(R.string.sim_monitor_hint);
            } else {
                simCardLockDesc.setText(R.string.disabled);
            }
            
            editDeviceNameLayout.setClickable(true);
            editDeviceNameLayout.setEnabled(true);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // jobManager has to exist before initViews, which reads the device name through it.
        jobManager = NetworkJobManager.getInstance(getActivity());
        initViews();
        bindListeners();
        
        // hide the SIM lock option where the device does not support it
        if(!FeatureSupport.isSimLockSupported(getActivity()) ||
            // not offered on the LGE Nexus 4
            DeviceLocale.isDevice("LGE", "Nexus 4")){
            // GONE takes the row out of the layout, so it leaves no empty space.
            simLockLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Result code 200 only refreshes the device name. Code 100 commits the current checkbox
        // state for request 0 (remote locate) or 1 (SIM lock). Any other code puts that checkbox
        // back to the last committed flag.
        if(200 == resultCode) {
            showDeviceName();
        } else if (100 == resultCode){
            switch (requestCode) {
            case 0: {
            	returnedFromSettings = true;                
                final boolean enable = findMyAndroidCheck.isChecked();                
                setFindMyAndroidEnabled(enable);
            }
            break;
            case 1: {
                returnedFromSettings = true;
                final boolean enable = simCardLockCheck.isChecked();                
                setSimCardLockEnabled(enable);
            }
            break;
            }
        } else {
            switch (requestCode) {
            case 0:
                // Passing the cached flag back makes the setter reset the checkbox, while its
                // change check skips saving, notifying and tracking.
                setFindMyAndroidEnabled(findMyAndroidEnabled);
                break;
            case 1:
                setSimCardLockEnabled(simCardLockEnabled);
                break;
        	}
        }
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Both casts must succeed. A host that is not both types fails here with a new
		// ClassCastException whose message names the activity.
		try {
			listener = (StatusChangeListener) activity;
			antiTheftActivity = (AntiTheftMain)activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnStatusChangedListener");
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.antitheft_protection, container, false);
    }
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    
	    // Null only when onAttach has not run; the controls then keep their current state.
	    if (antiTheftActivity != null) {
    		int permStateMask = antiTheftActivity.computePermissionState();
            
            // Enable/disable controls according to permission mask
            updateControlsForPermissions(permStateMask);
	    }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();		
	}
}
