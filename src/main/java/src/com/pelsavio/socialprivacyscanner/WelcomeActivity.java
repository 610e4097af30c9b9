/*
 * Entry screen that first installs update files and then checks the device model against an
 * unsupported list. A listed model gets a non-cancelable dialog that finishes the activity.
 * Otherwise the promise text is wired up and, unless the launching intent sets extraNoNetwork, a
 * loading dialog shows while an update runs in a background task. When that task ends it records
 * the fpsaAUFirstLaunch flag and calls checkForJump, which either forwards a logged-in user to
 * PrivacyScanActivity with the last stored scan or reports the screen to Tracker. mProgressDialog
 * is created by showProgressDialog and closed by dismissProgressDialog from the task, from menu
 * handling and from the jump.
 */
package com.pelsavio.socialprivacyscanner;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.pelsavio.socialprivacyscanner.ui.PrivacyScanActivity;
import com.pelsavio.socialprivacyscanner.update.UpdateManager;
import com.pelsavio.socialprivacyscanner.util.SharedPreferenceControl;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.assets.AssetDrawables;
import app.menu.MenuCommonOperation;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.tmmssuite.tracker.TriggerSource;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.uicomponent.dialog;

import java.io.IOException;

import org.json.JSONObject;

public class WelcomeActivity extends TrackedMenuActivity{
	
	private ProgressDialog mProgressDialog = null;
	/**
	 * Intent extra key; when the launching intent sets it to true, onCreate skips the tracker
	 * source, loading dialog and update task.
	 */
	public static String extraNoNetwork = "extraNoNetwork";
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void btnSignInFB_onClick(View view){

		Tracker.trackEvent(this, Tracker.EVENT_CATEGORY, TriggerSource.getTriggerFrom(), "FBPrivacyScan", 1);
		// Request code 0 is not checked on return; onActivityResult looks only at the result code.
		startActivityForResult(new Intent(getBaseContext(),MainActivity.class), 0);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean bRes = false;

		final int itemId = item.getItemId();
		// When the shared menu helper consumes the item, the loading dialog is closed and the
		// event counts as handled; otherwise the default handling decides.
		if(mMenuComOperation.handleMenuItem(itemId)) {
			dismissProgressDialog();
			bRes = true;
		}else{
			bRes = super.onOptionsItemSelected(item);
		}
		
		return bRes;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 closes this screen; RESULT_OK (-1) and RESULT_CANCELED (0) leave it
		// open.
		if (resultCode == 1) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.title_activity_main);
			actionBar.setIcon(AssetDrawables.getInstance(getApplicationContext()).getDrawable("ico_action_bar_tball.png"));
		}
		
		ActivityHelper.setupActivity(this);
		
		mMenuComOperation = new MenuCommonOperation(this);

		// initPreference runs before installFiles; an IOException from either is only printed, and
		// onCreate goes on to the device check.
		try {
			UpdateManager.getInstance(getApplicationContext()).initPreference();
			UpdateManager.installFiles(this);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (chkIsUnsupportedDevice()) {
			showUnsupportedAlertDialog();
		} else {
			setupPromiseDialog();
			Intent intent = getIntent();
			// A null intent, or extraNoNetwork set to true, skips the whole update and jump path;
			// when the extra is absent it reads as false, so a normal launch takes this path.
			if (intent != null && intent.getBooleanExtra(extraNoNetwork, false)==false) {
				
				// A missing "FBScanTriggerFrom" extra stores 0 as the trigger source.
				TriggerSource.setTriggerFrom(intent.getIntExtra("FBScanTriggerFrom", 0));
				
				showProgressDialog(getString(R.string.wv_loading));
				// Check if the protection module needs an update
				final String fpsaAUFirstLaunch = SharedPreferenceControl.getString("fpsaAUFirstLaunch", "");
				try {
					AUProcessHandler();
					if ("".equals(fpsaAUFirstLaunch)) {
						UpdateManager.updateNewerAUPatternVersion();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	private void AUProcessHandler() {
		Logger.info("Start AU Process");
		new AsyncTask<Void, Void, Void>() {
			// Stays -1 until doInBackground assigns the result of update(); the value is only
			// logged.
			int update = -1;

			@Override
			protected Void doInBackground(Void... arg0) {
				update = UpdateManager.getInstance(getApplicationContext()).update();
				Logger.info("update:" + update);
				return null;
			}


			@Override
			protected void onPostExecute(Void result) {
				SharedPreferenceControl.putString("fpsaAUFirstLaunch", "true");
				checkForJump();
				dismissProgressDialog();
			}
		}.execute(null, null, null);
	}

	private boolean chkIsUnsupportedDevice() {
		boolean result = false;
		try {
			// Each entry is compared with the model after both are lowercased, so "Nexus" matches
			// "nexus". Any exception, such as a missing resource, leaves result false and the
			// device is treated as supported.
			final String[] unsupported = getResources().getStringArray(R.array.unsupported_device);
			String model = Build.MODEL;

			for (String mm : unsupported) {
				if (model.toLowerCase().equals(mm.toLowerCase())) { // case ignore
					result = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void dismissProgressDialog() {
		// Dismisses only a dialog that exists and is visible; any exception from dismiss is
		// dropped, so callers can invoke this at any point.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {

			}
		}
	}

	public static boolean isFbUserLoginIn(){
    	// Both conditions must hold: the "loggedIn" flag must be set and "logingAcc" must be
    	// neither null nor empty.
    	boolean result = SharedPreferenceControl.getBoolean("loggedIn") &&
    					!TextUtils.isEmpty(SharedPreferenceControl.getString("logingAcc")); 
    	return result;
    }
	public static boolean jumpToLastScanResult(Context context, Intent intent) {
		boolean result = false;

		Cursor cur = context.getContentResolver().query(
				Uri.parse("content://com.pelsavio.tmmspersonal.provider.private/private"), null,
				null, null, null);

		if (cur != null) {
			Logger.debug("Cursor:" + cur.getCount());

			String jsonString = "";
			// Only the first row's "content" column is kept, and every row is logged at verbose.
			// With no rows, jsonString stays "", parsing below throws, and the method returns
			// false.
			if (cur.moveToFirst()) {
				jsonString = cur.getString(cur.getColumnIndex("content"));

				do {
					Logger.verbose(cur.getString(cur.getColumnIndex("content")));
				} while (cur.moveToNext());
			}
			cur.close();

			try {
				// Needs a top-level "FBPSE" object. Its text goes into a Bundle under "scan", and
				// the caller's intent is retargeted at PrivacyScanActivity with that bundle. The
				// method returns true only when this parse succeeds; a null cursor also yields
				// false.
				JSONObject obj = new JSONObject(jsonString);
				JSONObject fbJson = obj.getJSONObject("FBPSE");

				Bundle bundle = new Bundle();
				bundle.putString("scan", fbJson.toString());

				intent.setClass(context, PrivacyScanActivity.class);
				intent.putExtra("bundle", bundle);

				result = true;
			} catch (Exception e) {
				Logger.error(e.getMessage());
			}
		}

		return result;
	}
	
	private void checkForJump(){
		if (isFbUserLoginIn()) {
			Intent intent = new Intent();
			// The intent is filled in by jumpToLastScanResult. On false nothing more happens and
			// the welcome screen stays up.
			if (jumpToLastScanResult(WelcomeActivity.this, intent)) {
				intent.putExtra(PrivacyScanActivity.JUMP2RESULT, true);
				
				startActivity(intent);
				dismissProgressDialog(); 
				WelcomeActivity.this.finish();
			}
		} else {
			// A user who is not logged in stays here, and the screen view is reported along with
			// the intent's data URI when an intent exists.
			if(Tracker.isEnabled()){
				Intent intent = getIntent();
				if(intent == null) {
					Tracker.trackScreen(getClass().getSimpleName());
				}else {
					Tracker.trackScreenWithUri(getClass().getSimpleName(), intent.getData());
				}
			}
		}
	}
	
	private void setupPromiseDialog() {
		View text = findViewById(R.id.promise_txt);
		// Tapping the promise text opens an informational dialog whose only button just closes it.
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new dialog.AlertDialogBuilder(WelcomeActivity.this)
					.setTitle(R.string.promise_dialog_title)
					.setMessage(R.string.promise_dialog_desc)
					.setPositiveButton(getString(R.string.promise_dialog_btn_ok), 
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// nothing							
								}

							})
					.show(); 
			}
		});

	}
	
	private void showProgressDialog(String msg) {
		try {
			// Created once, indeterminate and not cancelable (the true, false arguments); later
			// calls show the same instance again. Failures are ignored, so a failed show leaves no
			// loading dialog.
			if (mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(this, "", msg, true, false);
			} else {
				mProgressDialog.show();
			}
		} catch (Exception e) {
		}
	}

	private void showUnsupportedAlertDialog() {
		try {
			// API 11 and up wrap the activity in a dialog theme and use the info icon; older
			// versions use the activity directly with the alert icon. Both dialogs behave the same
			// way.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ContextThemeWrapper ctw = new ContextThemeWrapper(this,
						com.facebook.android.R.style.Theme_Sherlock_Light_Dialog);
				new dialog.AlertDialogBuilder(ctw)
						.setCancelable(false/*cancelable*/)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(R.string.unsupport_dialog_title)
						.setMessage(R.string.unsupport_dialog_desc)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The dialog is not cancelable, so OK is the only way out,
										// and it closes the activity.
										dialog.dismiss();
										finish();
									}
								}).show();
			} else {
				new dialog.AlertDialogBuilder(this)
						.setCancelable(false/*cancelable*/)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.unsupport_dialog_title)
						.setMessage(R.string.unsupport_dialog_desc)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										finish();
									}
								}).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
