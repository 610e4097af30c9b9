/*
 * Fills the privacy scanner's status header (status line, icon, detail line and background) from
 * whether privacy scanning is enabled and whether the device is online. Views are found on the
 * host activity in onActivityCreated. Each resume sets the background from ConnectivityManager and
 * then rewrites the texts through refreshStatus. isManualScanRunning checks a stored status flag
 * and then the live scan manager, and the click listeners receive this fragment.
 */
package com.pelsavio.tmmssuite.consumer.scanner.privacy;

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
import com.pelsavio.tmmssuite.antimalware.scan.ManualScanManager;
import com.pelsavio.tmmssuite.antimalware.settings.AntiMalwarePrefs;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.core.util.NetworkChecker;
import com.pelsavio.tmmssuite.util.LogUtil;

public class PrivacyStatusFragment extends SherlockFragment {

	static final String TAG = LogUtil.makeTag(PrivacyStatusFragment.class);
	
	private final String networkAlertAction = "com.pelsavio.tmmssuite.antimalware.scan.NetworkAlert4Privacy";

	Context appContext = null;
	Activity hostActivity = null;
	private LinearLayout statusLayout = null;
	private TextView statusText;
	private TextView scanButtonText;
	private Button actionButton;
	private TextView detailText;
	private ImageView statusIcon;

	/**
	 * Public no-argument constructor, which Android needs to recreate the fragment.
	 */
	public PrivacyStatusFragment() {

	}

	private void bindClickListeners() {
	    scanButtonText.setOnClickListener(
	    		new ScanStatusClickListener(this));
	    actionButton.setOnClickListener(
	    		new DetailStatusClickListener(this));
	}

	/**
	 * Both conditions must hold: the SCAN_AU_SHARED value must read exactly "Running" (a missing
	 * key reads "N/A"), and the ManualScanManager singleton must exist and report scanning. A
	 * stored "Running" with no live scan gives false.
	 */
	final boolean isManualScanRunning() {
		SharedPreferences pref = appContext.getSharedPreferences(
				"SCAN_AU_SHARED", Context.MODE_PRIVATE);
		String tmp = pref.getString("KEY_MANUAL_SCAN_STATUS", "N/A");
		if (!tmp.equals("Running")) {
			return false;
		}
		ManualScanManager smgr = ManualScanManager.getInstance();
		if (smgr == null)
			return false;
		return smgr.isScanning();
	}

	private boolean isNetworkConnected() {
		// A null ConnectivityManager, no active network or an active one that isn't connected each
		// count as offline.
		ConnectivityManager cm = (ConnectivityManager) this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(cm == null) {
			return false;
		} else {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if(info != null) {
				boolean connected = info.isConnected();
				Log.w(TAG, "Netowrk status is " + connected);
				return connected;
			} else {
				return false;
			}
		}

	}

	/**
	 * The background depends only on connectivity, not on the scan setting that refreshStatus also
	 * checks.
	 */
	private void updateBackground() {

		if(!isNetworkConnected()) {
			statusLayout.setBackgroundResource(R.drawable.status_background_off);
		}
		else {
			statusLayout.setBackgroundResource(R.drawable.status_background_on);
		}
	}

	/**
	 * Also called from PrivacyOptionFragment. "On" needs both scanning enabled and a connection
	 * per NetworkChecker; anything else shows the off state. Views must be bound first.
	 */
	public void refreshStatus() {
		// Connectivity here comes from NetworkChecker, while updateBackground asks
		// ConnectivityManager directly, so the text and the background are worked out separately.
		NetworkChecker conn = new NetworkChecker(this.appContext);
		// Example: scanning enabled but offline shows the off text, the off color and the alert
		// icon.
		if(((Boolean) AntiMalwarePrefs.getInstance().get(AntiMalwarePrefs.PRIVACY_SCAN_ENABLED)).booleanValue() && conn.isConnected()) {
			statusText.setText(R.string.privacy_monitor_on);
			statusText.setTextColor(getResources().getColor(R.color.status_on_color));
			statusIcon.setBackgroundResource(R.drawable.status_ok_button);
			detailText.setText(R.string.privacy_fully_protected_header);
		} else {
			statusText.setText(R.string.privacy_monitor_off);
			statusText.setTextColor(getResources().getColor(R.color.status_off_color));
			statusIcon.setBackgroundResource(R.drawable.status_alert_button);
			detailText.setText(R.string.off_alert_text);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The application context, not the activity, is what isManualScanRunning and refreshStatus
		// use.
		hostActivity = getActivity();
		appContext = hostActivity.getApplicationContext();
		statusLayout = (LinearLayout) hostActivity.findViewById(R.id.status);
		statusText = (TextView) hostActivity.findViewById(R.id.status_header);
		scanButtonText = (TextView) hostActivity.findViewById(R.id.status_scan_button_text);
		detailText = (TextView) hostActivity.findViewById(R.id.status_detail);
		actionButton = (Button) hostActivity.findViewById(R.id.status_button);
		statusIcon = (ImageView) hostActivity.findViewById(R.id.status_icon);
		// Listeners are bound only after every view has been found.
		bindClickListeners();
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(
				R.layout.privacy_status_header, container, false);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Background first, then texts; both are recomputed on every resume, so returning after a
		// network change shows the current state.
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
