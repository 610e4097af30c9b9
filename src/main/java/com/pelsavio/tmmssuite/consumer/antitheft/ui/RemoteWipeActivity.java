/*
 * Lets the user choose between full and partial remote wipe. The radio selection mirrors whether
 * device administration is active: full wipe when it is active, partial wipe when it is not.
 * refreshWipeState is the one place that syncs the radios to DeviceAdminHelper and shows the
 * activation popup. It runs on every resume, after any activity result, and 400 ms after partial
 * wipe is activated. Enabling partial wipe goes through PasswordCheckActivity (request code 2) the
 * first time. The passwordVerified flag skips that check on later clicks for the life of this
 * instance.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;
import app.menu.MenuCommonOperation;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;
import com.pelsavio.tmmssuite.permission.DeviceAdminHelper;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;
import com.pelsavio.uicomponent.dialog.AlertDialogBuilder;

public class RemoteWipeActivity extends TrackedActivity {
	
	private MenuCommonOperation menuHelper;
	private Handler handler = new Handler();
	/**
	 * Set only when request 2 returns result code 100 and never reset, so later partial-wipe
	 * clicks in this instance go straight to activation.
	 */
	private boolean passwordVerified = false;
	/**
	 * Last admin state seen by refreshWipeState, used to detect a change between calls.
	 */
	boolean deviceAdminActive = false;
	
	WtpSettings wtpManager;
	
	TextView descText;
	TextView adminNoteText;
	
	private RadioButton partialWipeButton = null;
	private RadioButton fullWipeButton = null;
	
	private LinearLayout partialWipeLayout = null;
	private LinearLayout fullWipeLayout = null;

	/**
	 * Set views' listener to respond user's operation
	 */
	private void setupViews() {

		descText = (TextView) findViewById(R.id.tv_remote_wipe_desc);
		
		adminNoteText = (TextView) findViewById(R.id.tv_active_admin_note);
		
		partialWipeButton = (RadioButton) findViewById(R.id.btn_partial_wipe);
		fullWipeButton = (RadioButton) findViewById(R.id.btn_full_wipe);
		
		partialWipeLayout = (LinearLayout) findViewById(R.id.ly_partial_wipe);
		fullWipeLayout = (LinearLayout) findViewById(R.id.ly_full_wipe);
		
		// Shared by the full-wipe row and its radio button, and acts only while device admin is
		// inactive.
		View.OnClickListener fullWipeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!DeviceAdminHelper.isAdminActive(RemoteWipeActivity.this)) {
					// A click on the row toggles the radio by hand; a click on the radio itself
					// has already toggled it, so it is left alone.
					if (v.getId() == R.id.ly_full_wipe) {
						fullWipeButton.setChecked(!fullWipeButton.isChecked());
					}
					
					partialWipeButton.setChecked(false);
					
					DeviceAdminHelper.deactivate(RemoteWipeActivity.this);
					Tracker.trackEvent(getApplicationContext(), Tracker.CATEGORY, getClass().getSimpleName(), 
							"FullRemoteWipe", 1);
				}
			}
		};
		fullWipeLayout.setOnClickListener(fullWipeListener);
		fullWipeButton.setOnClickListener(fullWipeListener);
		
		View.OnClickListener partialWipeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only while device admin is active; the first click in this instance asks
				// for the password instead of activating.
				if (DeviceAdminHelper.isAdminActive(RemoteWipeActivity.this)) {
					if (v.getId() == R.id.ly_partial_wipe) {
						partialWipeButton.setChecked(!partialWipeButton.isChecked());
					}
					
					fullWipeButton.setChecked(false);
					
					if (!passwordVerified) { // password required for only once
						Intent intent = new Intent(RemoteWipeActivity.this,
								PasswordCheckActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("uninstall", 0);
						intent.putExtras(bundle);
						// Request code 2 is matched in onActivityResult, which activates partial
						// wipe only when the result code is 100.
						startActivityForResult(intent, 2);
					} else {
						DeviceAdminHelper.activatePartialWipe(RemoteWipeActivity.this);
						Tracker.trackEvent(getApplicationContext(), Tracker.CATEGORY, getClass().getSimpleName(),
								"PartialRemoteWipe", 1);
						// The radios are re-synced from DeviceAdminHelper 400 ms after activation
						// rather than right away.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshWipeState();
							}
						}, 400);
					}
					
				}
			}
		};
		partialWipeLayout.setOnClickListener(partialWipeListener);
		partialWipeButton.setOnClickListener(partialWipeListener);
	}
	
	private void refreshWipeState() {
		boolean adminActive = DeviceAdminHelper.isAdminActive(RemoteWipeActivity.this);
		// show popup when the device administrator has just become active
		if (deviceAdminActive != adminActive) {
			// A stored false with a fresh true shows popup 1100; a stored true with a fresh false
			// shows nothing.
			if (!deviceAdminActive) {
				showPopup(1100);
			}
		}
		
		// Stored before the radios are set, so the next call compares against this reading.
		deviceAdminActive = adminActive;
		if (deviceAdminActive) {
			fullWipeButton.setChecked(true);
			partialWipeButton.setChecked(false);
		} else {
			fullWipeButton.setChecked(false);
			partialWipeButton.setChecked(true);
		}
	}

	/**
	 * Only id 1100 builds a dialog; any other id shows nothing, and the dialog's single OK button
	 * just dismisses it.
	 */
	protected void showPopup(int id) {
		switch (id) {
		case 1100:
			new AlertDialogBuilder(this)
			.setTitle(R.string.remote_wipe_popup_title)
			.setMessage(R.string.remote_wipe_popup_desc)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface d, int which) {
					d.dismiss();
				}
			}).create().show();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result 100 for request 2 counts as a passed password check; any other result code only
		// re-syncs the radios, and 100 with another request code does nothing.
		if (100 == resultCode) {
			switch (requestCode) {
			case 2:
				passwordVerified = true;
				DeviceAdminHelper.activatePartialWipe(RemoteWipeActivity.this);
				Tracker.trackEvent(getApplicationContext(), Tracker.CATEGORY, getClass().getSimpleName(),
						"PartialRemoteWipe", 1);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshWipeState();
					}
				}, 400);
				break;

			default:
				break;
			}
		} else {
			refreshWipeState();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.antitheft_wipe);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.antitheft_tab_remotewipe);
		
		menuHelper = new MenuCommonOperation(this);
		wtpManager = WtpSettings.getInstance();
		// Seeds the baseline before onResume first calls refreshWipeState, so an admin that is
		// already active does not trigger the popup on first display.
		deviceAdminActive = DeviceAdminHelper.isAdminActive(this);
		
		setupViews();
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		getMenuInflater().inflate(R.menu.main_page_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		int id = item.getItemId();
		Logger.log("RemoteWipeActivity", "onOptionsItemSelected" + String.valueOf(id));
		// Home finishes the activity but still falls through to menuHelper, and then to the
		// superclass if menuHelper does not handle it.
		if(id == android.R.id.home) {
			finish();
		}
		if (menuHelper.handleMenuItem(id)) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		menuHelper.updateMenuVisibility(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-syncs the radios each time the activity returns to the foreground.
		refreshWipeState();
	}
}
