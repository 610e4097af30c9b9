/*
 * Screen with two switches that turn protection on or off for the Google Play app and a banking
 * app. Each switch saves its state in the default SharedPreferences and sends a command intent to
 * AppMonitorService. On creation, the switches are first restored from preferences. The activity
 * then registers a receiver for ACTION_SECURE_APP_RESULT and broadcasts ACTION_QUERY_SECURE_APP.
 * The reply's "google" and "bank" extras overwrite both switches. The receiver stays registered
 * from onCreate until onDestroy.
 */
package com.pelsavio.vpn.demo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.vpn.demo.AppMonitorService;
import com.pelsavio.vpn.demo.data.DrYamatoConstant;

public class ProtectedAppsActivity extends Activity {
	static final String TAG = ProtectedAppsActivity.class.getSimpleName();

	private ImageView img_google_play;
	private ImageView img_cathay_bank;
	private Switch switch_google_play;
	private Switch switch_cathay_bank;
	boolean google;
	boolean bank;
	private BroadcastReceiver receiver;

	/**
	 * Sends command 9 with the key "google" or "bank" and the new flag through startService. The
	 * service gets it in onStartCommand, and repeated calls reuse the running instance.
	 */
	final void enableSecureApp(String appKey, boolean enable) {
		Intent intent = new Intent(ProtectedAppsActivity.this, AppMonitorService.class);
		intent.putExtra("APP_COMMAND", 9);

		intent.putExtra("pkgKey", appKey);
		intent.putExtra("enable", enable);
		startService(intent);
	}

	private void findViews() {
		img_google_play = (ImageView) findViewById(R.id.img_app_google);
		img_cathay_bank = (ImageView) findViewById(R.id.img_app_cathay_bank);
		try {
			// getApplicationIcon throws NameNotFoundException when the package is not installed.
			// Both lookups share one try block, so if Google Play is missing, the bank icon is not
			// set either and the default image stays.
			img_google_play.setImageDrawable(getPackageManager().getApplicationIcon(
					"com.android.vending"));
			img_cathay_bank.setImageDrawable(getPackageManager().getApplicationIcon(
					"com.cathaybk.mymobibank.android"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		switch_google_play = (Switch) findViewById(R.id.switch_app_google);
		switch_cathay_bank = (Switch) findViewById(R.id.switch_app_cathay_bank);

		// Both flags default to false, so on first run the two switches start off.
		final SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		Boolean GooglePlay = sharedPreferences.getBoolean(DrYamatoConstant.IS_PROTECT_GOOGLE_PLAY_KEY, false);
		Boolean CathayBank = sharedPreferences.getBoolean(DrYamatoConstant.IS_PROTECT_CATHAY_BANK_KEY, false);
		// setChecked runs before any listener is attached, so restoring saved state here neither
		// rewrites preferences nor sends a command to the service.
		switch_google_play.setChecked(GooglePlay);
		switch_cathay_bank.setChecked(CathayBank);

		switch_google_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// apply() writes asynchronously. The command on the following lines is sent
				// without waiting for the write to reach disk.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				if (isChecked) {
					editor.putBoolean(DrYamatoConstant.IS_PROTECT_GOOGLE_PLAY_KEY, true);
				} else {
					editor.putBoolean(DrYamatoConstant.IS_PROTECT_GOOGLE_PLAY_KEY, false);
				}
				editor.apply();
				enableSecureApp("google", isChecked);
			}
		});

		switch_cathay_bank.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				if (isChecked) {
					editor.putBoolean(DrYamatoConstant.IS_PROTECT_CATHAY_BANK_KEY, true);
				} else {
					editor.putBoolean(DrYamatoConstant.IS_PROTECT_CATHAY_BANK_KEY, false);
				}
				editor.apply();
				enableSecureApp("bank", isChecked);
			}
		});

	}

	/**
	 * The listeners are attached by the time this runs, and setChecked only fires them when the
	 * state actually changes. Example: if the saved state is on and the service replies
	 * google=false, the Google switch turns off. Its listener then stores false and sends command
	 * 9 with enable=false back to the service.
	 */
	final void updateCheckBoxView() {
		if (google) {
			switch_google_play.setChecked(true);
		} else {
			switch_google_play.setChecked(false);
		}
		if (bank) {
			switch_cathay_bank.setChecked(true);
		} else {
			switch_cathay_bank.setChecked(false);
		}
	}

	public void onClickBack(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.action_required_list);
		findViews();

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.e(TAG, "onReceive");
				// With a null intent, the previous google and bank values are kept and simply
				// re-applied.
				if (intent != null) {
					google = intent.getBooleanExtra("google", false);
					bank = intent.getBooleanExtra("bank", false);
				}
				updateCheckBoxView();
			}
		};

		// The receiver is registered before the query is broadcast, so a reply sent right away is
		// not missed.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_SECURE_APP_RESULT");
		registerReceiver(receiver, filter);

		Intent queryIntent = new Intent();
		queryIntent.setAction("ACTION_QUERY_SECURE_APP");
		sendBroadcast(queryIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate. Leaving it registered after destroy would leak
		// the receiver.
		unregisterReceiver(receiver);
	}
}
