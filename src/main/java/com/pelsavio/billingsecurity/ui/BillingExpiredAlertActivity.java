/*
 * Shows a title-less dialog-style screen for expired billing protection, with a cancel button that
 * closes it and a buy button that opens a follow-up screen and then closes it.
 */
package com.pelsavio.billingsecurity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamUtils;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import styling.ActivityUtils;

public class BillingExpiredAlertActivity extends BaseActivity {

	Button cancelButton, buyButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because window features
		// cannot be changed once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_billingsecurity_expired_dialog);

		ActivityUtils.initActivity(this);

		cancelButton = (Button)findViewById(R.id.btn_cancel);	
		buyButton = (Button) findViewById(R.id.btn_buy);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});	

		// Activation-key mode goes to key input, otherwise to the purchase screen
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent _intent = AntiSpamUtils.isActivationKeyMode()  ?
						new Intent(BillingExpiredAlertActivity.this, InputAKActivity.class) :
							new Intent(BillingExpiredAlertActivity.this, ExtendProtection.class);
				BillingExpiredAlertActivity.this.startActivity(_intent);
				// The alert is finished after the launch, so pressing Back from the next screen
				// does not return to it.
				finish();
			}
		});

	}

}
