/*
 * Shows a title-less alert about location services with close and OK buttons. Each button hands
 * this activity to its own listener, wrapped in DebouncedClickListener, and AppUtils.setupWindow
 * is applied once the views are wired.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import app.receiver.LocationAlertCloseListener;
import app.receiver.LocationAlertOkListener;

import app.guide.listener.DebouncedClickListener;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.tracker.BaseActivity;

import app.util.AppUtils;

public class LocationServiceAlert extends BaseActivity {
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_service_alert);

		TextView textView = (TextView) findViewById(R.id.text);
		textView.setText(R.string.location_service_alert_cancel);
		
		Button close = (Button)findViewById(R.id.location_alert_close);
		close.setOnClickListener(new DebouncedClickListener(new LocationAlertCloseListener(this)));

        Button ok = (Button)findViewById(R.id.location_alert_ok);
        ok.setOnClickListener(new DebouncedClickListener(new LocationAlertOkListener(this)));

        AppUtils.setupWindow(this);

	}
}
