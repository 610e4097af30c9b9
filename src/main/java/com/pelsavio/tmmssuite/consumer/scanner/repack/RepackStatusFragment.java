/*
 * Drives the status card: refreshStatus picks an active or inactive text, colour, icon and hint.
 * The choice comes from the KEY_SCAN_ENABLED pref together with NetworkChecker. updateBackground
 * picks the card background from ConnectivityManager's active network. Both run on every resume in
 * that order, and RepackOptionFragment also calls refreshStatus. isManualScanRunning combines a
 * shared-preferences flag with the live ManualScanManager. All views and the context are captured
 * in onActivityCreated, which must run before either refresh.
 */
package com.pelsavio.tmmssuite.consumer.scanner.repack;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelsavio.tmmssuite.antimalware.settings.AntiMalwarePrefs;
import com.pelsavio.tmmssuite.antimalware.scan.ManualScanManager;
import com.pelsavio.tmmssuite.core.util.NetworkChecker;
import com.pelsavio.tmmssuite.util.LogUtil;

public class RepackStatusFragment extends SherlockFragment {
	
	private TextView statusText;
	private ImageView statusIcon;
	private TextView summaryText;
	private TextView hintText;
	private TextView linkText;
	private Button actionButton;
	private LinearLayout statusContainer;

	private final String alertClassName =  "com.pelsavio.tmmssuite.antimalware.scan.NetworkAlert4Privacy";
	Context context = null;
	Activity activity = null;

	static final String LOG_TAG = LogUtil
			.getTag(RepackStatusFragment.class);
	
	// called when layout has been re-created
	private void setupButtons() {
		
		linkText.setVisibility(View.GONE);

		linkText.setOnClickListener(new LinkClickListener(this));
		actionButton.setOnClickListener(new StatusActionClickListener(this));
	}

	
	

	/**
	 * Two checks must both pass. The stored status (default "N/A") must equal "Running", and a
	 * ManualScanManager instance must exist and report running. Any other case returns false.
	 */
	final boolean isManualScanRunning() {
		boolean isRunning = false;

		SharedPreferences prefs = context.getSharedPreferences(
				"SCAN_AU_SHARED",
				Context.MODE_PRIVATE);
		String status = prefs.getString("KEY_MANUAL_SCAN_STATUS", "N/A");
		if (status.equals("Running")) {
			ManualScanManager scanner = ManualScanManager.getInstance();
			if (scanner != null) {
				isRunning = scanner.isRunning();
			}
		}

		return isRunning;
	}
	
	/**
	 * Returns false when the connectivity service is null or there is no active network. The log
	 * line appears only when network info is present.
	 */
	private boolean isNetworkConnected(){
		boolean connected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE); 
		if (connectivityManager == null){   
	    } else  {
	    	NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	    	if (networkInfo != null) {
             	connected = networkInfo.isConnected();
             	Log.w(LOG_TAG, "Netowrk status is " + connected);	
	    	}
	    	
	    }
		return connected;
	}
	
	/**
	 * Chooses between two backgrounds: the first when no network is connected, the second
	 * otherwise.
	 */
	private void updateBackground(){
		if (!isNetworkConnected()){
			statusContainer.setBackgroundResource(2130837644);
		}else{
			statusContainer.setBackgroundResource(2130837645);
		}
	}
	
	/**
	 * Shows the active state only when scanning is enabled and NetworkChecker reports a
	 * connection. context is set in onActivityCreated, which must run first.
	 */
	public void refreshStatus(){

		NetworkChecker checker = new NetworkChecker(context);
		// The pref value is unboxed, so it must be a non-null Boolean. The active branch needs
		// both this flag and a connection.
		boolean enabled = (Boolean) AntiMalwarePrefs.getInstance().get(AntiMalwarePrefs.KEY_SCAN_ENABLED);
		if (enabled && checker.isConnected()){
			statusText.setText(2131231287);
			statusText.setTextColor(getResources().getColor(
					2131427347));
			statusIcon.setBackgroundResource(2130837941);
			hintText.setText(2131231382);
		} else {
			statusText.setText(2131231288);
			statusText.setTextColor(getResources().getColor(
					2131427348));
			statusIcon.setBackgroundResource(2130837932);
			hintText.setText(2131231296);			
		}
		// The summary text is the same in both states.
		summaryText.setText(2131231381);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		activity = getActivity();
		context = activity.getApplicationContext();
		
		statusContainer = (LinearLayout) activity.findViewById(2131559209);
		statusText = (TextView) activity.findViewById(2131559212);
		linkText = (TextView) activity.findViewById(2131559216);
		hintText = (TextView) activity.findViewById(2131559215);
		actionButton = (Button) activity.findViewById(2131559213);
		statusIcon = (ImageView) activity.findViewById(2131559211);
		summaryText = (TextView) activity.findViewById(2131559214);
		
		setupButtons();
		
		
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
	    View view = inflater.inflate(2130903189, container, false);
	    
		return view;
	}
	
	@Override
	public void onResume() {

		super.onResume();
		
		// The background is updated before the status, and both refresh on every resume so changes
		// in connectivity while paused are picked up.
		updateBackground();
		
		refreshStatus();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}
	
	@Override
	public void onStart() {

		super.onStart();
	}

}
