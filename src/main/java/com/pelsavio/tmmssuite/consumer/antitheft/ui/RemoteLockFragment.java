/*
 * Displays the stored remote lock message and opens its editor, allowing edits only while the host
 * reports every permission granted. Views are found in onActivityCreated, the message text is
 * refreshed on each onStart, and the enabled state is recomputed from AntiTheftMain's permission
 * mask on each onResume.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.settings.AntiTheftSettings;

public class RemoteLockFragment extends Fragment {
    private TextView lockMessageView = null;
    private Button editMessageButton = null;
    private LinearLayout editMessageLayout = null;
    
    /**
     * One EditMessageListener serves both the button and its row, so a tap on either starts the
     * same edit action.
     */
    private void initViews() {
        lockMessageView = (TextView) this.getActivity().findViewById(R.id.tv_lock_message);
        editMessageButton = (Button) this.getActivity().findViewById(R.id.btn_edit_message);
        editMessageLayout = (LinearLayout) this.getActivity().findViewById(R.id.ly_edit_message);
        
        EditMessageListener l = new EditMessageListener(this); 
        editMessageLayout.setOnClickListener(l);
        editMessageButton.setOnClickListener(l);
    }
	
    /**
     * Enables or disables the button and the row together; with no activity attached it leaves
     * both as they are.
     */
    private void updateEditState(int permissionStateMask) {
    	AntiTheftMain activity = (AntiTheftMain)getActivity();
    	
    	if (activity != null) {
    		if (activity.isAllPermissionsGranted(permissionStateMask)) {
    			editMessageButton.setEnabled(true);        
    	        editMessageButton.setClickable(true);
	    	    editMessageLayout.setEnabled(true);
	    	    editMessageLayout.setClickable(true);
    		} else {
    			editMessageButton.setEnabled(false);        
    	        editMessageButton.setClickable(false);
	    	    editMessageLayout.setEnabled(false);
	    	    editMessageLayout.setClickable(false);
    		}
    	}
    }
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        initViews();
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.antitheft_lock, container, false);
    }
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    
	    // Enable/disable controls according to permission mask
        int permStateMask = ((AntiTheftMain)getActivity()).computePermissionState();
        updateEditState(permStateMask);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Reading the message on every start, not once at setup, shows a message saved while another
	 * screen was in front.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		
		lockMessageView.setText(AntiTheftSettings.getLockMessage());
	}
}
