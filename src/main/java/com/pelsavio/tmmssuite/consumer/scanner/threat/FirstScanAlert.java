/*
 * Shows a title-less alert with Cancel and Scan buttons, each click handled by a listener built
 * around this activity and wrapped in DebouncedClickListener. When a result comes back to this
 * activity, a result code of 1 sets DeviceScanActivity.fromFirstScanAlert and opens
 * DeviceScanActivity.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat;

import app.guide.listener.DebouncedClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.scanner.DeviceScanActivity;
import com.pelsavio.tmmssuite.tracker.BaseActivity;

import app.scan.ui.ScanAlertClickListener;
import app.scan.ui.ThreatScanClickListener;

import app.util.AppUtils;

public class FirstScanAlert extends BaseActivity {
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 1){
			DeviceScanActivity.fromFirstScanAlert = true;
			startActivity(new Intent(this, DeviceScanActivity.class));
		}
		// finish() runs for every result code, so any result other than 1 just dismisses the
		// alert.
		finish();
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, so it comes ahead of the layout
		// being set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_scan_alert);
		AppUtils.initActivity(this);
		Button cancelBtn = (Button) findViewById(R.id.btnCancel);
		Button scanbtn = (Button) findViewById(R.id.btnScan);
		cancelBtn.setOnClickListener(new DebouncedClickListener(new ScanAlertClickListener(this)));
		scanbtn.setOnClickListener(new DebouncedClickListener(new ThreatScanClickListener(this)));
	}
}
