/*
 * Shows the privacy option rows: a privacy-scan toggle, an approve toggle and a row leading to the
 * approved list with its count. onActivityCreated finds the views on the host activity and sets
 * both checkboxes from AntiMalwarePrefs before attaching the change listeners, so loading the
 * stored values fires none of them. onResume recomputes the status texts and the approved count.
 * The change listeners receive this fragment and can call refreshStatus to update the status
 * fragment in the same activity.
 */
package com.pelsavio.tmmssuite.consumer.scanner.privacy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelsavio.tmmssuite.antimalware.db.ApprovedListDb;
import com.pelsavio.tmmssuite.antimalware.settings.AntiMalwarePrefs;
import com.pelsavio.tmmssuite.common.AppInitializer;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.util.ToggleBinder;

public class PrivacyOptionFragment extends SherlockFragment {

	/**
	 * Checkboxes and status texts are package-visible because the listeners are given this
	 * fragment.
	 */
	CheckBox firstCheckBox;
	private RelativeLayout firstRow;
	CheckBox secondCheckBox;
	private RelativeLayout secondRow;
	TextView firstStatusText;
	private TextView countText;
	TextView secondStatusText;
	private LinearLayout approvedRow;
	Context appContext = null;
	private SherlockFragmentActivity hostActivity = null;

	private void bindListeners() {
		new ToggleBinder(firstRow, firstCheckBox).bind();

		firstCheckBox.setOnCheckedChangeListener(new ScanCheckedChangeListener(
				this));

		new ToggleBinder(secondRow, secondCheckBox).bind();

		secondCheckBox
				.setOnCheckedChangeListener(new ApproveCheckedChangeListener(
						this));
		
		approvedRow.setOnClickListener(new ApprovedRowClickListener(this));
		
	}

	/**
	 * Looks the status fragment up by id in the host's fragment manager on every call instead of
	 * caching it, so a recreated status fragment is still found.
	 */
	final void refreshStatus() {
		PrivacyStatusFragment privacyStatusFragment = (PrivacyStatusFragment) 
				hostActivity.getSupportFragmentManager().findFragmentById(R.id.status_fragment);
	    privacyStatusFragment.refreshStatus();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		hostActivity = getSherlockActivity();
		appContext = hostActivity.getApplicationContext();
		firstCheckBox = (CheckBox) hostActivity.findViewById(R.id.privacy_scan_checkbox);
		firstRow = (RelativeLayout) hostActivity.findViewById(R.id.privacy_toggle_row1);
		secondCheckBox = (CheckBox) hostActivity.findViewById(R.id.privacy_approve_checkbox);
		secondRow = (RelativeLayout) hostActivity.findViewById(R.id.privacy_toggle_row2);
		firstStatusText = (TextView) hostActivity.findViewById(R.id.privacy_toggle_status1);
		countText = (TextView) hostActivity
				.findViewById(R.id.privacy_app_num_text);
		secondStatusText = (TextView) hostActivity
				.findViewById(R.id.privacy_toggle_status2);
		approvedRow = (LinearLayout) hostActivity.findViewById(R.id.privacy_approved_layout);
		// Custom Settings
		firstCheckBox.setChecked((Boolean) AntiMalwarePrefs.getInstance().get(AntiMalwarePrefs.PRIVACY_SCAN_ENABLED));
		// The casts require both prefs to hold Boolean values.
		secondCheckBox.setChecked((Boolean) AntiMalwarePrefs.getInstance().get(AntiMalwarePrefs.PRIVACY_APPROVE_ENABLED));
		
		bindListeners();
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment object survives configuration changes, so onCreate runs only once for it.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater
				.inflate(
						com.pelsavio.tmmssuite.consumer.main.R.layout.privacy_options,
						container, false);
		return v;
	}

	@Override
	public void onResume() {
		// init runs first because the new-app count below is read from AppInitializer.
		AppInitializer.init(appContext);
		// With scanning on, the count is formatted into new_apps_detected, e.g. 2 new apps give
		// that text with 2 filled in; with scanning off the not-available text is shown.
		if (firstCheckBox.isChecked()) {
			String status = String
					.format(getString(R.string.new_apps_detected),
							AppInitializer.getNewAppCount());
			firstStatusText.setText(status);
		} else {
			firstStatusText.setText(R.string.not_available_text);
		}

		// The approve row reports only on or not available.
		secondStatusText
				.setText(secondCheckBox.isChecked() ? R.string.status_on
						: R.string.not_available_text);

		// The count is read from ApprovedListDb on each resume, so approvals changed on the list
		// page show up on return.
		String count = String.format(getString(R.string.privacy_approved_count), 
				ApprovedListDb.getInstance(appContext).getCount());
		countText.setText(count);

		super.onResume();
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
