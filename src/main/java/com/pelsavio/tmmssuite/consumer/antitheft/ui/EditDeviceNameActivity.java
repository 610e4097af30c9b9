/*
 * Lets the user rename the device. onCreate puts the current name from the shared
 * NetworkJobManager into the edit box and registers updateReceiver for the success and error
 * broadcasts of the device info update. Saving checks the text and connectivity, asks the job
 * manager to update the display name and shows a cancelable progress dialog. The outcome arrives
 * later through updateReceiver, which stays registered until onDestroy.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import app.dialog.DialogButtonListener;

import app.receiver.MultiActionReceiver;
import app.receiver.DeviceNameKeyListener;
import app.receiver.DialogCancelListener;

import app.log.Logger2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog2.DialogBuilder;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import app.util.AppUtils;

public class EditDeviceNameActivity extends TrackedActivity {
	
	public String deviceName;
	public EditText nameEdit;
	public NetworkJobManager networkJobManager;
	public Context context;
	/**
	 * Null means no progress dialog is showing. The save path creates one only when this is null,
	 * so repeated taps do not stack dialogs. onKeyDown sets it back to null.
	 */
	public ProgressDialog progressDialog = null;
	public static final String LOG_TAG = Logger2.makeTag(EditDeviceNameActivity.class);

	/**
	 * Registered in onCreate for the two update actions and unregistered in onDestroy.
	 */
	public final MultiActionReceiver updateReceiver = new MultiActionReceiver(this, 0);

	/**
	 * Handles the save and cancel button ids, and every path returns true. On save, nothing is
	 * sent when the name is empty or the device is offline; each of those cases opens a dialog
	 * built by onCreateDialog instead.
	 */
	public boolean onClick(View view) {
		switch (view.getId()) {
		case R.id.name_edit_save_btn:
			deviceName = nameEdit.getText().toString();

			// Example: a blank box gives "", so dialog 10032 appears and startUpdateDisplayName is
			// never called.
			if (TextUtils.isEmpty(deviceName)) {
				showDialog(10032);
				return true;						
			} else {
				// Stays false when there is no ConnectivityManager or no active network, so both
				// cases count as offline and show dialog 10031.
				boolean netConnected = false;
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivityManager != null) {
					NetworkInfo info = connectivityManager.getActiveNetworkInfo();
					if(info != null){
						netConnected = info.isConnected();
						String logInfo = "Netowrk status is "+netConnected;
						Logger2.logDebug(LOG_TAG, logInfo);
					}
					
				}
				if(!netConnected){
					showDialog(10031);		
					return true;							
				}
				
				// Request the display name update first
				networkJobManager.startUpdateDisplayName(false, deviceName);
				// The cancel and key listeners both get this activity, so dismissing the dialog is
				// handled outside this class.
				if (null == progressDialog) {
					progressDialog = new ProgressDialog(EditDeviceNameActivity.this);
					progressDialog.setMessage(getResources().getString(R.string.str_updating_name));
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(true);
					progressDialog.setOnCancelListener(new DialogCancelListener(this, 0));
					progressDialog.setOnKeyListener(new DeviceNameKeyListener(this, 1));
					// By this point the update request has already been sent, so a failure to show
					// the dialog is only printed and the click still completes.
					try {
						progressDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case R.id.name_edit_cancel_btn:
			finish();
			break;
		}
		return true;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.name_edit);
		getSupportActionBar().setTitle(getString(R.string.app_name_pelsavio_lock));

		// The application context outlives this activity and is used later for the connectivity
		// lookup in onClick.
		context = getApplicationContext();
		networkJobManager = NetworkJobManager.getInstance(getApplicationContext());

		// The cursor is placed after the prefilled name so typing appends to it.
		nameEdit = (EditText)findViewById(R.id.name_edit_boxcontent);
		// Show nick name of this device if it's not empty
		String nickname = networkJobManager.getDeviceName();
		if (!TextUtils.isEmpty(nickname)) {
			nameEdit.setText(nickname);
			nameEdit.setSelection(nickname.length());
		}

		String strPromotionUrl = "www.vendor.example/LostDevice" ;
		TextView promotionUrl = (TextView)findViewById(R.id.promotionurl);
		promotionUrl.setText(strPromotionUrl);

		// Both actions come from the update request started in onClick and are delivered to
		// updateReceiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelsavio.tmmssuite.UpdateDeviceInfoRequest.succ");
		intentFilter.addAction("com.pelsavio.tmmssuite.UpdateDeviceInfoRequest.erro");
		Logger2.registerReceiver(this, updateReceiver, intentFilter);
	}
	
	@Override
	public final Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case 10032:
			DialogBuilder builder = new DialogBuilder(EditDeviceNameActivity.this);
			builder.setTitle(R.string.str_alert_title);
			builder.setMessage(R.string.device_nickname_alert_msg);
			builder.cancelable = true;
			builder.setNegativeButton(R.string.btn_OK,new DialogButtonListener(5));
			dialog = builder.create();
			break;
		case 10031:
			DialogBuilder builder2 = new DialogBuilder(EditDeviceNameActivity.this);
			builder2.setTitle(R.string.no_network);
			builder2.setMessage(R.string.dialog_network_msg);
			builder2.cancelable = true;
			builder2.setNegativeButton(R.string.btn_OK,new DialogButtonListener(4));
			builder2.keyListener = new DeviceNameKeyListener(this, 0);
			dialog = builder2.create();
			break;
		}
		return dialog;
	}
		
	@Override
	public final void onDestroy() {
		super.onDestroy();
		AppUtils.unregisterReceiver(this, updateReceiver);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if (null != progressDialog) {
				try {
					progressDialog.dismiss();
					progressDialog = null;
				} catch (Exception e) {
					progressDialog = null;
				}
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
