/*
 * A sign-in prompt shown as a popup window for the account named in the launching intent. It shows
 * the account, an optional hint and a clickable forgotten-password link, and wires both buttons to
 * SignInTiPopupClickListener with different indexes. While it exists it keeps
 * TmmsSuiteComMainEntry.signInPopShown true.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import com.pelsavio.tmmspersonal.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.guide.listener.DebouncedClickListener;
import app.util.AppUtils;

import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.ServiceUtil;
import com.pelsavio.tmmssuite.tracker.BaseAppCompatActivity;

public class SignInTiPopupActivity extends BaseAppCompatActivity {
	public int fromPage = -1;
	public String accountName;
	public Button confirmButton;
	public Button laterButton;
	public TextView accountView;
	public TextView forgetPwdLinkView;
	public TextView hintView;
	public NetworkJobManager jobManager = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before the content view is set, so this comes
		// before super.onCreate and setContentView.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Touching outside the popup does not close it.
		this.setFinishOnTouchOutside(false);
		jobManager = NetworkJobManager.getInstance(getApplicationContext());

		Intent mIntent = this.getIntent();
		accountName = mIntent.getStringExtra("account");
		fromPage = mIntent.getIntExtra("from_page", -1);

		this.setContentView(R.layout.activity_sign_in_ti_popup);
		TextView infoView = findViewById(R.id.info);
		accountView = findViewById(R.id.account);
		confirmButton = findViewById(R.id.left_button);
		laterButton = findViewById(R.id.right_button);
		forgetPwdLinkView = findViewById(R.id.forget_pwd_link);
		hintView = findViewById(R.id.hint_info);

		// from_page defaults to -1 when absent; only the value 4 hides the hint.
		if (fromPage == 4) {
			hintView.setVisibility(View.GONE);
		} else {
			hintView.setText(R.string.signin_pop_msg);
			hintView.setVisibility(View.VISIBLE);
		}

		confirmButton.setOnClickListener(new DebouncedClickListener(new SignInTiPopupClickListener(this, 0)));

		// account
		accountView.setText(accountName);

		// link
		String url = ServiceUtil.getForgetPwdUrl(this, accountName);
		// The URL is formatted into an HTML string; Html.fromHtml together with LinkMovementMethod
		// below turns it into a tappable link.
		String message = String.format(getResources().getString(R.string.forget_pwd_link), url);
		forgetPwdLinkView.setText(Html.fromHtml(message));

		forgetPwdLinkView.setMovementMethod(LinkMovementMethod.getInstance());
		laterButton.setOnClickListener(new DebouncedClickListener(new SignInTiPopupClickListener(this, 1)));

		AppUtils.setupWindow(this);
		// Set here and reset in onDestroy, so the flag is true only while this popup exists.
		TmmsSuiteComMainEntry.signInPopShown = true;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		TmmsSuiteComMainEntry.signInPopShown = false;
	}

	@Override
	public final void onBackPressed() {
		// Back returns result 102 with the launching intent before the default close.
		this.setResult(102, this.getIntent());
		super.onBackPressed();
	}
}
