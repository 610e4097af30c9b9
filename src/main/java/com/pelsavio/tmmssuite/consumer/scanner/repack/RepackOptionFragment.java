/*
 * Backs the options tab: two checkbox rows, a status line, a toggle label, a count line and an
 * action row. The checkboxes start from the AntiMalwarePrefs values, each row is tied to its
 * checkbox by a ToggleBinder, and change listeners that get this fragment react to them. Every
 * resume rebuilds the status, toggle and count texts from the current checkbox states,
 * AppInitializer and ThreatDatabase. refreshStatus forwards to the RepackStatusFragment held in
 * the container RepackScannerMainActivity fills with its status fragment.
 */
package com.pelsavio.tmmssuite.consumer.scanner.repack;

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
import com.pelsavio.tmmssuite.antimalware.db.ThreatDatabase;
import com.pelsavio.tmmssuite.antimalware.settings.AntiMalwarePrefs;
import com.pelsavio.tmmssuite.common.AppInitializer;
import com.pelsavio.tmmssuite.util.ToggleBinder;

public class RepackOptionFragment extends SherlockFragment {
	private RelativeLayout scanRow;
	CheckBox scanCheckBox;

	private RelativeLayout optionRow;
	CheckBox optionCheckBox;

	TextView statusText;
	private TextView countText;
	private LinearLayout actionRow;
	TextView toggleText;
	Context context = null;
	private SherlockFragmentActivity activity = null;

	private void setupListeners() {
		
		new ToggleBinder(scanRow, scanCheckBox).bind();
		scanCheckBox.setOnCheckedChangeListener(new ScanCheckedListener(this));
		
		new ToggleBinder(optionRow, optionCheckBox).bind();
		optionCheckBox.setOnCheckedChangeListener(new OptionCheckedListener(this));
		
		actionRow.setOnClickListener(new ActionRowClickListener(this));
	}

	/**
	 * The cast assumes the fragment in that container is a RepackStatusFragment and is present, as
	 * RepackScannerMainActivity adds it there on first creation.
	 */
	final void refreshStatus() {
		//refresh the status fragment based on the current status
		RepackStatusFragment statusFragment = (RepackStatusFragment) activity.getSupportFragmentManager().findFragmentById(2131559185);
		statusFragment.refreshStatus();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		activity = getSherlockActivity();
		context = activity.getApplicationContext();

		// Lookups go through the activity, so they rely on the fragment's layout being attached by
		// onActivityCreated.
		scanCheckBox = (CheckBox) activity.findViewById(2131559188);
		scanRow = (RelativeLayout) activity.findViewById(2131559187);

		optionCheckBox = (CheckBox) activity.findViewById(2131559192);
		optionRow = (RelativeLayout) activity.findViewById(2131559191);
		
		statusText = (TextView) activity.findViewById(2131559190);
		countText = (TextView) activity.findViewById(2131559196);
		toggleText = (TextView) activity.findViewById(2131559194);
		actionRow = (LinearLayout) activity.findViewById(2131559195);
		
		// Both prefs values are cast to Boolean and unboxed, so they must be stored as non-null
		// Booleans.
		scanCheckBox
				.setChecked(((Boolean) AntiMalwarePrefs.getInstance().get(
						AntiMalwarePrefs.KEY_SCAN_ENABLED)).booleanValue());
		optionCheckBox
				.setChecked(((Boolean) AntiMalwarePrefs.getInstance().get(
						AntiMalwarePrefs.KEY_OPTION_ENABLED)).booleanValue());
		// Listeners are attached after the initial setChecked calls, so loading the saved values
		// does not fire the change listeners.
		setupListeners();

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retain this fragment across configuration changes.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(2130903184, container, false);
		return view;
	}

	@Override
	public void onResume() {
		// need to refresh the options status every time

		AppInitializer.init(context);
		// The status line depends on the checkbox, not the stored pref. If it is checked, the
		// status value fills the format string; if not, a fixed string is shown.
		if (scanCheckBox.isChecked()) {
			String formatString = getString(2131231390);
			String s = AppInitializer.getStatusValue();

			statusText.setText(String.format(formatString, s));
		} else {
			statusText
					.setText(2131231089);
		}

		toggleText
				.setText((optionCheckBox.isChecked()) ? 2131231574
						: 2131231089);

		// The count is boxed so String.format can fill the placeholder; for example, a count of 5
		// yields the format with "5".
		String formatString = getString(2131231392);
		Integer count = Integer.valueOf(ThreatDatabase.getInstance(context).getCount());

		countText.setText(String.format(formatString, count));

		// super.onResume runs after the texts are set, unlike the other lifecycle methods here,
		// which call super first.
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
