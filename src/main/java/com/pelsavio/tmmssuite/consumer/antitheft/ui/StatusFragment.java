/*
 * Shows the overall anti-theft status: an icon and headline from the stored settings, a premium
 * support badge, and a permission alert bar when the host's permission mask lacks something.
 * updateStatus does all of this on every resume and whenever the host calls onStatusChanged. On
 * resume the fragment also asks AntiTheftMain to refresh its fragments. Views are looked up once
 * in onActivityCreated, so updates need that to have run.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.antitheft.policy.AntiTheftPolicy;
import com.pelsavio.tmmssuite.settings.AntiTheftSettings;
import com.pelsavio.tmmssuite.util.LogTagUtil;

public class StatusFragment extends Fragment {
    private final static String TAG = LogTagUtil.getTag(StatusFragment.class);
    
    private ImageView statusIcon = null;
    private ImageView premiumSupportIcon = null;
    
    private TextView statusText = null;
    private TextView statusDetailText = null;
    private TextView portalLinkText = null;
    
    private RelativeLayout permAlertBar = null;
    
    AntiTheftMain antiTheftActivity = null;
    
    private void initViews() {
        statusIcon = (ImageView) this.getActivity().findViewById(R.id.antitheft_status_icon);
        statusText = (TextView) this.getActivity().findViewById(R.id.antitheft_status);
        premiumSupportIcon = (ImageView) this.getActivity().findViewById(R.id.antitheft_premium_support);
        statusDetailText = (TextView) this.getActivity().findViewById(R.id.antitheft_status_detail);
        portalLinkText =  (TextView) this.getActivity().findViewById(R.id.antitheft_portal_link);
        
        permAlertBar = (RelativeLayout) this.getActivity().findViewById(R.id.perm_alert_bar);
    }
    
    /**
     * Permission results are applied after the settings-based headline, so a missing permission
     * overrides even a protected status with the attention icon and a permission message.
     */
    private void updateStatus(int permissionStateMask) {
        // Status icon and text
        if (!AntiTheftSettings.isFindMyAndroidEnabled() || !AntiTheftSettings.isProtectionReady()) {
            statusIcon.setImageDrawable(this.getActivity().getResources().getDrawable(R.drawable.icon_status_attention));
            statusText.setText(R.string.at_risk);
            statusText.setTextColor(getResources().getColor(R.color.orange));
        } else {
            statusIcon.setImageDrawable(this.getActivity().getResources().getDrawable(R.drawable.icon_status_safe));
            statusText.setText(R.string.antitheft_status_protect);
            statusText.setTextColor(getResources().getColor(R.color.green));
        }
        
        // Enable premium support icon if under premium support
        if (AntiTheftPolicy.isPremiumSupport()) {
            premiumSupportIcon.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the badge's space in the layout, so the views around it do not
            // shift.
            premiumSupportIcon.setVisibility(View.INVISIBLE);
        }

        // Calculate permission warning msg and status text
        
        AntiTheftMain activity = (AntiTheftMain)getActivity();
        // Message choice when something is missing: no device admin gives the no-permission text.
        // Location missing while contacts, call and storage are present gives the no-location
        // text, and the reverse gives the no-wipe text. Both missing falls back to the
        // no-permission text. Example: admin on, location off and storage on selects
        // status_msg_no_location.
        int msgId = 0;
        boolean showPermBar = true;
        if (activity.isAllPermissionsGranted(permissionStateMask)) {
            showPermBar = false;
            msgId = R.string.status_msg_no_perm;            
        } else if (!activity.isDeviceAdminEnabled(permissionStateMask)) {
            msgId = R.string.status_msg_no_perm;
        } else if (!activity.isLocationPermissionGranted(permissionStateMask) && 
                activity.hasContactsCallStorage(permissionStateMask) ) {
            msgId = R.string.status_msg_no_location;
        } else if (activity.isLocationPermissionGranted(permissionStateMask) && 
                !activity.hasContactsCallStorage(permissionStateMask)) {
            msgId = R.string.status_msg_no_wipe;
        } else {
            msgId = R.string.status_msg_no_perm;
        }
        
        // Populate the permission alert bar
        if (showPermBar) {
            statusIcon.setImageDrawable(this.getActivity().getResources().getDrawable(R.drawable.icon_status_attention));
            statusText.setText(msgId);
            statusText.setTextColor(getResources().getColor(R.color.orange));
            statusDetailText.setVisibility(View.GONE);
            portalLinkText.setVisibility(View.GONE);
            permAlertBar.setVisibility(View.VISIBLE);
            TextView permAlertText = (TextView)permAlertBar.findViewById(R.id.alert_msg);
            permAlertText.setText(R.string.perm_alert_msg_ldp);
            // The listener keeps the mask from this call, and each update replaces it with a new
            // one.
            permAlertBar.setOnClickListener(new PermAlertClickListener(this, permissionStateMask));
        } else {
            // Hide permission alert bar, show other texts
            permAlertBar.setVisibility(View.GONE);
            statusDetailText.setVisibility(View.VISIBLE);
            portalLinkText.setVisibility(View.VISIBLE);
        }
    }
    
    public void onStatusChanged(int permissionStateMask) {
        Log.d(TAG, "onStatusChanged");
        updateStatus(permissionStateMask);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        
        initViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        antiTheftActivity = (AntiTheftMain)activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.antitheft_status_fragment, container, false);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        if (antiTheftActivity != null) {
            // Update status when resumed
            updateStatus(antiTheftActivity.computePermissionState());
            // Asks the host to refresh its fragments each time this one resumes, after its own
            // status is updated.
            antiTheftActivity.refreshFragments();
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
