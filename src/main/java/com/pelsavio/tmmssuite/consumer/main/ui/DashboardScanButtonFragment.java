/*
 * Sets up the dashboard's device-scan button once the host TmmsSuiteComMainEntry exists. The
 * button is found through the activity and gets a Roboto font, a smaller size when its label
 * wraps, and a ScanClickListener bound to this fragment. The fragment is retained and drops its
 * activity reference on detach.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelsavio.socialprivacyscanner.util.StringUtil;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.util.LogTagUtil;

public class DashboardScanButtonFragment extends SherlockFragment {

	private static final String LOG_TAG = LogTagUtil.getTag(DashboardScanButtonFragment.class);
	
	TmmsSuiteComMainEntry mainActivity = null;
	Context appContext = null;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Retained across configuration changes; onActivityCreated runs again for each new
		// activity and rebinds the button.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreateView()");
		
		return inflater.inflate(R.layout.dashboard_scan_button, container, false);
	}

	private void setupScanButton() {
		Button btnScan = (Button) mainActivity.findViewById(R.id.btn_scan_device);
		btnScan.setTypeface(StringUtil.getRobotoRegularFont(this.appContext));
		// Drops to 12 when the current text layout already spans more than one line; a single-line
		// label keeps the layout's size.
		if ((btnScan.getLineCount()) > 1) {
			btnScan.setTextSize(12);
		}
				
		btnScan.setOnClickListener(new ScanClickListener(this));
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Log.d(LOG_TAG, "onActivityCreated()");
		this.mainActivity = (TmmsSuiteComMainEntry) this.getActivity();
		appContext = mainActivity.getApplicationContext();

		setupScanButton();
	}

	@Override
	public void onDetach() {
		this.mainActivity = null;
		super.onDetach();
	}



}
