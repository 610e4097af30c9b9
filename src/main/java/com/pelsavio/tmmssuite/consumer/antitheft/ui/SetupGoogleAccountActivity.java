/*
 * Asks the user to add a Google account. Its button opens the system add-account screen. Each
 * resume checks for an account and, once one exists, opens LostDeviceProtectionActivity and
 * finishes this screen.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.DeviceUtil2;

public class SetupGoogleAccountActivity extends TrackedActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tracker.trackActivity(this);
		getSupportActionBar().setTitle(R.string.antitheft_title);
		setContentView(R.layout.setup_google_account);
		TextView button = (TextView) findViewById(R.id.btn_setup_google_account);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
			    // No result is awaited here; the account check happens in onResume when the user
			    // comes back.
			    intent.setAction(android.provider.Settings.ACTION_ADD_ACCOUNT);
                startActivity(intent);
			}

		});
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		if(id == android.R.id.home) {
			finish();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and on every return from settings; finish() removes this screen so
		// going back does not land on it again.
		if (DeviceUtil2.isGoogleAccountSet(this)) {
			Intent intent = new Intent();
			intent.setClass(this, LostDeviceProtectionActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
