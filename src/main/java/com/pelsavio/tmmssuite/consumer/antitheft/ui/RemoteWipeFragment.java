/*
 * Offers two wipe modes as radio choices, partial and full, and the selection follows whether the
 * app is an active device administrator: active selects full, inactive selects partial. Each
 * resume first syncs that choice with the admin state, showing a confirmation dialog when admin
 * has just become active. It then applies the host's permission mask, which can clear and disable
 * both choices. A result code 100 for request 2 records the partial wipe request, deactivates
 * admin, tracks the event and schedules WipeDelayedRunnable 400 ms later on the fragment's
 * handler.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamSettings;
import com.pelsavio.tmmssuite.permission.DeviceAdminHelper;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.wtp.setting.WipeManager;

public class RemoteWipeFragment extends Fragment {
    WipeManager wipeManager;
    
    TextView wipeDescView;
    TextView adminNoteView;
    
    /**
     * Runs WipeDelayedRunnable; a Handler built with no Looper argument uses the Looper of the
     * thread that creates this fragment.
     */
    Handler handler = new Handler();
    
    /**
     * Set once a result with code 100 for request 2 arrives; nothing in this class resets it.
     */
    boolean wipeRequested = false;
    
    /**
     * Admin state seen at the last sync. It is seeded in onActivityCreated, so the first resume
     * shows the dialog only if admin was turned on in between.
     */
    boolean wasAdminActive = false;
    
    RadioButton partialWipeButton = null;
    RadioButton fullWipeButton = null;
    
    private LinearLayout partialWipeLayout = null;
    private LinearLayout fullWipeLayout = null;
    
    // this ref is for internal use
    private AntiTheftMain antiTheftActivity = null;
    
    /**
     * Full and partial each share one listener between the radio button and its row, so taps on
     * either behave alike.
     */
    private void initViews() {
        wipeDescView = (TextView) this.getActivity().findViewById(R.id.tv_remote_wipe_desc);
        adminNoteView = (TextView) getActivity().findViewById(R.id.tv_active_admin_note);
        
        partialWipeButton = (RadioButton) this.getActivity().findViewById(R.id.btn_partial_wipe);
        fullWipeButton = (RadioButton) this.getActivity().findViewById(R.id.btn_full_wipe);
        partialWipeLayout = (LinearLayout) this.getActivity().findViewById(R.id.ly_partial_wipe);
        fullWipeLayout = (LinearLayout) this.getActivity().findViewById(R.id.ly_full_wipe);
        
        // Respond to click of the full wipe button and layout
        FullWipeSelectListener fullWipeShowItemListener = new FullWipeSelectListener(this);
        fullWipeLayout.setOnClickListener(fullWipeShowItemListener);
        fullWipeButton.setOnClickListener(fullWipeShowItemListener);
        
        // Respond to click of the partial wipe button and layout
        PartialWipeSelectListener partialWipeShowItemListener = new PartialWipeSelectListener(this);
        partialWipeLayout.setOnClickListener(partialWipeShowItemListener);
        partialWipeButton.setOnClickListener(partialWipeShowItemListener);
    }
    
    /**
     * The condition comes down to admin being active now while it was inactive before. Example:
     * wasAdminActive false and adminActive true shows DLG_WIPE_CONFIRM; true to false, or no
     * change, shows nothing. The radio buttons are then set from the new state, with exactly one
     * checked.
     */
    final void syncAdminState() {
        boolean adminActive = DeviceAdminHelper.isAdminActive(getActivity());
        
        // if we just changed from non-admin to admin, show a popup
        if (wasAdminActive != adminActive && !wasAdminActive) {
            showWipeConfirmDialog(DLG_WIPE_CONFIRM);
        }
        
        wasAdminActive = adminActive;
        
        if (wasAdminActive) {
            fullWipeButton.setChecked(true);
            partialWipeButton.setChecked(false);
        } else {
            fullWipeButton.setChecked(false);
            partialWipeButton.setChecked(true);
        }
    }
    
    /**
     * Both wipe choices need device admin and hasContactsCallStorage in the mask, and missing
     * either clears and disables both. Otherwise the checked choice is worked out again from the
     * live admin state, as in syncAdminState, and both choices become clickable.
     */
    public void updateEnabledState(int permissionStateMask) {
     // If this event (subscribed to global permission state changes) comes 
        // when the fragment object is not ready, i.e., not visible, ignores it 
        if (!this.isAdded() || !this.isResumed() || this.isDetached() || this.isRemoving()) {
            return;
        }
        
        AntiTheftMain activity = (AntiTheftMain)getActivity();
        
        if (!activity.isDeviceAdminEnabled(permissionStateMask) ||
            !activity.hasContactsCallStorage(permissionStateMask)) {
            // Disable everything here
            partialWipeButton.setChecked(false);
            partialWipeButton.setClickable(false);
            partialWipeButton.setEnabled(false);
            partialWipeLayout.setClickable(false);
            partialWipeLayout.setEnabled(false);
            
            fullWipeButton.setChecked(false);
            fullWipeButton.setClickable(false);
            fullWipeButton.setEnabled(false);
            fullWipeLayout.setClickable(false);
            fullWipeLayout.setEnabled(false);
        } else {
            if (DeviceAdminHelper.isAdminActive(AntiSpamSettings.getAppContext())) {
                fullWipeButton.setChecked(true);
                partialWipeButton.setChecked(false);
            } else {
                fullWipeButton.setChecked(false);
                partialWipeButton.setChecked(true);
            }
            
            partialWipeButton.setClickable(true);
            partialWipeButton.setEnabled(true);
            partialWipeLayout.setClickable(true);
            partialWipeLayout.setEnabled(true);
            
            fullWipeButton.setClickable(true);
            fullWipeButton.setEnabled(true);
            fullWipeLayout.setClickable(true);
            fullWipeLayout.setEnabled(true);
        }
    }
    
    /**
     * The only dialog id that showWipeConfirmDialog handles; any other id shows nothing.
     */
    private static final int DLG_WIPE_CONFIRM                      = 1100;
    
    /**
     * Builds a new dialog on each call, with only an OK button, wired to WipeConfirmListener.
     */
    protected void showWipeConfirmDialog(final int dialogID) {
        AlertDialog.Builder dialog = null; 
        switch (dialogID) {
        case RemoteWipeFragment.DLG_WIPE_CONFIRM:
            dialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.remote_wipe_popup_title)
            .setMessage(R.string.remote_wipe_popup_desc)
            .setPositiveButton(R.string.ok, new WipeConfirmListener(this));
            break;
        }
        
        if (dialog != null) {
            dialog.create().show();
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        wipeManager = WipeManager.getInstance();
        // Captures the admin state before any view sync and gives syncAdminState its starting
        // value.
        wasAdminActive = DeviceAdminHelper.isAdminActive(getActivity());
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Code 100 is handled only for request 2, and other request codes with that result do
        // nothing. Any other result code just syncs the radio buttons with the admin state again.
        if (100 == resultCode) {
            switch (requestCode) {
            case 2:
                wipeRequested = true;
                DeviceAdminHelper.deactivateAdmin(getActivity());
        
                Tracker.trackEvent(getActivity().getApplicationContext(),
                		Tracker.EVENT_CATEGORY, getActivity().getClass().getSimpleName(), "PartialRemoteWipe", 1);
                
                // WipeDelayedRunnable runs 400 ms after deactivateAdmin was called.
                handler.postDelayed(new WipeDelayedRunnable(this), 400);
                break;
            }
        } else {
            // We don't have a recipient for the result code, so simply adjust the toggle
            // here in the parent.
            syncAdminState();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
       
        antiTheftActivity = (AntiTheftMain)activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.antitheft_wipe, container, false);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Runs before the permission check. When permissions are missing, updateEnabledState then
        // overrides its radio choice and leaves both unchecked.
        syncAdminState();
        
        if (antiTheftActivity != null) {
            int permStateMask = antiTheftActivity.computePermissionState();
            updateEnabledState(permStateMask);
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
