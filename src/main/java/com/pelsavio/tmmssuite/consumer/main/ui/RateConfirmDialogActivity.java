/*
 * Shows a small confirmation dialog about rating the app, driven by two intent extras. The confirm
 * type chooses the title and the submit action, the cancel button gets a dismiss action, and the
 * window is narrowed to part of the screen width.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import com.pelsavio.tmmspersonal.R;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.guide.listener.DebouncedClickListener;
import app.util.AppUtils;

import com.pelsavio.tmmssuite.tracker.BaseActivity;

public class RateConfirmDialogActivity extends BaseActivity {
	
	public String rateFrom = "";
	public String confirmType = "";

	public static final int DEFAULT_CODE = 0;
	public static int launchCount;

	@Override
	public final void onCreate(Bundle icicle) {
		// requestWindowFeature must be called before any content is set, so it comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
		setContentView(R.layout.ondemand_is_updating_outdated_feature_themes_a_email_upsell_button);

		AppUtils.applyActivityStyle(this);

		rateFrom = getIntent().getStringExtra("rate_extra_from");
		confirmType = getIntent().getStringExtra("confirm_extra_type");
		
		// If either extra is missing or empty, setup stops here: the layout is shown, but no
		// button has a listener and the window keeps its default width.
		if (TextUtils.isEmpty(rateFrom) || TextUtils.isEmpty(confirmType)) {
			return;
		}
		
		TextView titleTv = (TextView) findViewById(R.id.upgrade_notification_title);
		Button cancelBtn = (Button) findViewById(R.id.upgrade_notification_msg);
		Button submitBtn = (Button) findViewById(R.id.dialog_button_submit);
		cancelBtn.setClickable(true);
		submitBtn.setClickable(true);
		// The type "google_play" gets the issue title and the feedback action; every other type
		// gets the first-step title and action.
		if (confirmType.equals("google_play")) {
			titleTv.setText(R.string.support_to_rate_for_confirm_title_issue);
			submitBtn.setOnClickListener(new DebouncedClickListener(new RateConfirmFeedbackClickListener(this, submitBtn)));
		} else {
			titleTv.setText(R.string.support_to_rate_for_confirm_title);
			submitBtn.setOnClickListener(new DebouncedClickListener(new RateConfirmFirstClickListener(this, submitBtn)));
		}

		cancelBtn.setOnClickListener(new DebouncedClickListener(new RateConfirmDismissClickListener(this, cancelBtn)));

		// dialog takes 80% of the screen width
		DisplayMetrics dm = getResources().getDisplayMetrics();
		WindowManager.LayoutParams layoutLp = getWindow().getAttributes();
		// On a screen 1080 px wide, this gives 864 px; the cast to int drops any fraction.
		layoutLp.width = (int) (dm.widthPixels * 0.8);
		getWindow().setAttributes(layoutLp);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();

	}
}
