/*
 * Shows an alert screen whose title text comes from the "TYPE" extra of the launching intent,
 * which YamatoReceiver sets. The button handlers broadcast a watchdog action and then close the
 * screen.
 */
package com.pelsavio.vpn.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;

@SuppressLint("NewApi")
public class AlertActivity extends Activity {
	private static final String TAG = "AlertActivity";
	private TextView txtviewTitle;

	/**
	 * Tags the broadcast with this app's package name so receivers can tell which product asked.
	 * The screen then finishes.
	 */
	public void onAskLater(View view) {
		Log.e(TAG, "onAskLater");
		Intent i = new Intent();
		i.setAction("com.pelsavio.vpn.watchdog.ASK_LATER");
		i.putExtra("KEY_PRODUCT_PKG", getApplicationContext().getPackageName());
		sendBroadcast(i);
		finish();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.abs__action_bar_home);
		txtviewTitle = (TextView) findViewById(R.integer.calltext_main_status_height);

		// Returning here leaves the title with its layout text.
		if(getIntent() == null) {
			return;
		}

		// When extras exist but hold no TYPE key, getString yields null.
		if(getIntent().getExtras() != null) {
			String type = getIntent().getExtras().getString("TYPE");
			txtviewTitle.setText(type);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Unlike onAskLater, this broadcast carries no package extra.
	 */
	public void onNeverAsk(View view) {
		Log.e(TAG, "onNeverAsk");

		Intent i = new Intent();
		i.setAction("com.pelsavio.vpn.watchdog.NEVER_ASK");
		sendBroadcast(i);
		finish();
	}

	protected void onPasue() {
		super.onPause();
		Log.e(TAG, "onPause");
	}
	
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Only logs. No broadcast is sent and the screen stays open.
	 */
	public void onReconnect(View view) {
		Log.e(TAG, "onReconnect");
	}

	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
	}
}
