/*
 * A screen shown when an access key is tied to a different email account than the one signed in.
 * It masks the linked email for display, registers a receiver for the two access-token broadcasts
 * and wires its controls to listener classes. It builds the managed dialogs that those listeners
 * trigger. Back, any menu item and the cancel path lead to InputAKActivity, while success leads to
 * the main entry screen.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import com.pelsavio.tmmspersonal.R;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.debug.CancelListener;
import app.debug.DialogDismissClick;
import app.dialog2.DialogBuilder;
import app.guard.SecurityHelper;
import app.guide.listener.DebouncedClickListener;
import app.login.listeners.DialogBackKeyListener;
import app.log.Logger2;
import app.util.AppUtils;

import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public class SwitchAccountActivity extends TrackedActivity {

	public static final String LOG_TAG = Logger2.tagFor(SwitchAccountActivity.class);
	public TextView maskedEmailView;
	public TextView statusView;
	public ProgressDialog progressDialog;
	public NetworkJobManager jobManager;
	public String linkedAccount;
	public String accountKey;
	public EditText accessKeyInput;
	public String confirmMessage;
	public String inputAccessKey;
	public String activateCodeType;
	public boolean overSeat;

	/**
	 * Registered in onCreate for the token success and error actions and unregistered in
	 * onDestroy.
	 */
	public final LoginResultReceiver tokenReceiver = new LoginResultReceiver(this);
	private final static int DIALOG_REMOVE = 1101;
	private static final int DIALOG_REMOVE_EXCEPTION = 1102;
	private static final int DIALOG_REMOVE_EMAIL_MANAGED = 1107;
	private static final int DIALOG_NETWORK_ERROR = 1104;
	private static final int DIALOG_UNLINK = 1105;
	private static final int DIALOG_CONFIRMATION = 1106;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		setContentView(R.layout.activity_switch_account);
		getSupportActionBar().setTitle(getString(R.string.switch_account_mail_account_alert));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		AppUtils.setupWindow(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ");
		filter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");
		Logger2.registerReceiver(this, tokenReceiver, filter);
		jobManager = NetworkJobManager.getInstance(getApplicationContext());

		linkedAccount = getIntent().getStringExtra("linked_account");
        inputAccessKey = getIntent().getStringExtra("input_ak");
		activateCodeType = getIntent().getStringExtra("ActivateCodeType");
		// Each extra may be missing; the strings then stay null, and isOverSeat defaults to false.
		overSeat = getIntent().getBooleanExtra("isOverSeat", false);

		maskedEmailView = findViewById(R.id.switch_account_link_email);

        if (linkedAccount != null && !linkedAccount.equals("")){
			String maskedEmail;

			String preEmail = linkedAccount.split("@")[0];
			if (preEmail.length() == 1) {
				maskedEmail = "*@" + linkedAccount.split("@")[1];
			} else if (preEmail.length() == 2) {
				maskedEmail = preEmail.substring(0, 1) + "*@" + linkedAccount.split("@")[1];
			} else {
				maskedEmail = preEmail.substring(0, 2) + "***@" + linkedAccount.split("@")[1];
			}

			maskedEmailView.setText(maskedEmail);
		}

		/**
		 * Input access key link 
		 */
		TextView inputAccessKeyLink = (TextView) findViewById(R.id.input_access_key);
		inputAccessKeyLink.setOnClickListener(new DebouncedClickListener(new InputAccessKeyClickListener(this)));

		accessKeyInput = (EditText) findViewById(R.id.edit_access_key);

		statusView = (TextView) findViewById(R.id.validation_status);
		Button saveButton = (Button) findViewById(R.id.btn_save);
		saveButton.setOnClickListener(new DebouncedClickListener(new SwitchAccountSaveClickListener(this)));

		// Cancel button
		Button close = (Button) findViewById(R.id.cancel_button);
		close.setOnClickListener(new DebouncedClickListener(new SwitchAccountClickListener(this)));

		// Built once from the current and linked accounts and used as the text of DIALOG_REMOVE.
		confirmMessage = String.format(getResources().getString(
				R.string.switch_account_alert_msg), jobManager.getAccount(), linkedAccount);
	}

	@Override
	public final void onBackPressed() {
		// Back does not just close this screen; it returns to the access key input.
		openInputAccessKey();
	}

	/**
	 * Passes from_page 111 and finishes this activity so it is not left beneath InputAKActivity.
	 */
	public final void openInputAccessKey(){
		Intent inputAKActivityintent = new Intent(this, InputAKActivity.class);
		inputAKActivityintent.putExtra("from_page", 111);
		startActivity(inputAKActivityintent);
		finish();
	}

	@Override
	public final Dialog onCreateDialog(int id) {
		DialogBuilder dialogBuilder;
		switch (id) {
			case DIALOG_REMOVE: {
				dialogBuilder = new DialogBuilder(this);
				dialogBuilder.setTitle(R.string.switch_account_mail_account_alert);
				dialogBuilder.message = confirmMessage;
				dialogBuilder.setNegativeButton(2131886730,
						new  SwitchAccountDialogListener(this, 0));
				dialogBuilder.setPositiveButton(R.string.action_ok,
						new DialogDismissClick(29));
				dialogBuilder.keyListener = new DialogBackKeyListener(9);
				return dialogBuilder.create();
			}
			case DIALOG_REMOVE_EXCEPTION: {
				dialogBuilder = new DialogBuilder(this);
				dialogBuilder.setTitle(2131888622);
				dialogBuilder.setMessage(R.string.common_base_error_data);
				dialogBuilder.setNegativeButton(R.string.btn_close,
						new DialogDismissClick(27));
				return dialogBuilder.create();
			}
			case DIALOG_REMOVE_EMAIL_MANAGED:{
				dialogBuilder = new DialogBuilder(this);
				dialogBuilder.setTitle(2131888622);
				dialogBuilder.setMessage(2131888620);
				dialogBuilder.setNegativeButton(R.string.btn_close,
						new DialogDismissClick(28));
				return dialogBuilder.create();
			}
			case DIALOG_NETWORK_ERROR:{
				dialogBuilder = new DialogBuilder(this);
				dialogBuilder.setTitle(R.string.network_error);
				dialogBuilder.setMessage(R.string.check_3g_connection_network_dialog_message);
				dialogBuilder.canceledOnTouchOutside = true;
				dialogBuilder.setNegativeButton(R.string.btn_close,
						new DialogDismissClick(26));

				return dialogBuilder.create();
			}
			case DIALOG_UNLINK:{
				dialogBuilder = new DialogBuilder(this);
				dialogBuilder.setTitle(R.string.limit_exceeded_title);
				// The message and the neutral button label both depend on
				// SecurityHelper.isCesspEnabled().
				dialogBuilder.message = getResources().getString(SecurityHelper.isCesspEnabled() ? R.string.limit_exceeded_message_pro :
						R.string.limit_exceeded_message_maintain);
				dialogBuilder.setNegativeButton(2131887603,
						new  SwitchAccountDialogListener(this, 2));
				dialogBuilder.setNeutralButton(SecurityHelper.isCesspEnabled() ? 2131887605 : 2131887604,
						new  SwitchAccountDialogListener(this, 1));
				dialogBuilder.keyListener = new DialogBackKeyListener(7);
				return dialogBuilder.create();
			}
			case DIALOG_CONFIRMATION:{
				dialogBuilder = new DialogBuilder(this);
				dialogBuilder.setTitle(2131886705);
				dialogBuilder.setMessage(R.string.switch_account_alert_independence);
				dialogBuilder.canceledOnTouchOutside = true;
				// This dialog can be dismissed by touching outside, and its cancel and back-key
				// handling go to their own listeners.
				dialogBuilder.cancelListener = new CancelListener(4);
				dialogBuilder.setNegativeButton(R.string.btn_close,
						new  SwitchAccountDialogListener(this, 4));
				dialogBuilder.setPositiveButton(2131886632,
						new  SwitchAccountDialogListener(this, 3));
				dialogBuilder.keyListener = new DialogBackKeyListener(8);
				return dialogBuilder.create();
			}
			default:
				return null;
		}
	}

	/**
	 * The toast uses the application context so it can outlive this activity, which finishes right
	 * after starting the main screen.
	 */
	public final void finishAndGoToMain(){
		Toast.makeText(getApplicationContext(), getString(R.string.switch_account_success), Toast.LENGTH_LONG)
				.show();
		TelemetryCollectionManager.activationLogin();
		Intent intentToMain = new Intent(this, TmmsSuiteComMainEntry.class);
		startActivity(intentToMain);
		finish();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();

		// A failed unregister is ignored so destruction always completes.
		try {
			AppUtils.unregisterReceiverSafely(this, tokenReceiver);
		} catch (Exception ignored) {
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, not just home, leads to the access key input with from_page 111 and
		// closes this screen.
		Intent inputAKActivityintent = new Intent(this, InputAKActivity.class);
		inputAKActivityintent.putExtra("from_page", 111);
		startActivity(inputAKActivityintent);
		finish();
		return true;
	}

}
