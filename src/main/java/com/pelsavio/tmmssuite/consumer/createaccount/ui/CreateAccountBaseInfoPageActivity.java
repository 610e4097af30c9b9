/*
 * Collects the email, first name, last name, phone number and region for a new account, and checks
 * each field before moving on. init looks up the layout views, attaches the shared text watcher,
 * focus listener and click listener, and builds the region picker once. It also registers a
 * broadcast receiver for account-check, key-retrieval and account-creation results, which
 * onDestroy unregisters. The validation methods write their messages into the matching error views
 * and return false on failure. Static helpers take the activity as a parameter, either to dismiss
 * its progress dialog or to show an error dialog carrying a status code.
 */
package com.pelsavio.tmmssuite.consumer.createaccount.ui;

import com.pelsavio.tmmspersonal.R;

import app.account.listeners.AccountInfoDialogClickListener;
import app.account.listeners.BaseInfoPageClickListener;
import app.account.listeners.DialogKeyListener;
import app.account.listeners.FieldFocusChangeListener;
import app.account.listeners.PinTextWatcher;
import app.account.listeners.TransferLicenseDialogClickListener;

import app.dialog.DialogButtonListener;

import app.dialog2.DialogBuilder;
import app.dialog2.SingleChoiceDialog;

import app.feature.FeatureGate;

import app.guide.listener.DebouncedClickListener;

import app.log.Logger2;

import app.receiver.MultiActionReceiver;

import strings.StringUtils2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import app.util.AppUtils;

public class CreateAccountBaseInfoPageActivity extends TrackedActivity {
	
	public static final String LOG_TAG = Logger2.getTag(CreateAccountBaseInfoPageActivity.class);
	public NetworkJobManager njmInst;
	public boolean resumed = false;
	public EditText emailEdit;
	public EditText firstNameEdit;
	public EditText lastNameEdit;
	public EditText phoneEdit;
	/**
	 * Index into the parallel region name and region code arrays. init sets it from an integer
	 * resource.
	 */
	public int regionIndex = 0;
	/**
	 * Code paired with the region at regionIndex. updateRegionText refreshes it together with the
	 * visible label.
	 */
	public String regionCode;
	public TextView emailErrorView;
	public TextView nextButtonView;
	public TextView firstNameErrorView;
	public TextView lastNameErrorView;
	public TextView phoneErrorView;
	public TextView regionView;
	public final Handler handler = new Handler();
	public SingleChoiceDialog regionDialog = null;
	public String pendingInput = "";
	public int fromPage;
	public boolean isOverSeat = false;
	public String inputAk;
	public ProgressDialog progressDialog;


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.reg_page_base_info);
		getSupportActionBar().setTitle(getString(R.string.account_info));
		
		njmInst = NetworkJobManager.getInstance(this);
		
		// Extras from the launching intent. from_page falls back to -1, isOverSeat falls back to
		// false, and input_ak is null when absent.
		fromPage = getIntent().getIntExtra("from_page", -1);
		inputAk = getIntent().getStringExtra("input_ak");
		isOverSeat = getIntent().getBooleanExtra("isOverSeat", false);
		// init can use the listener and receiver fields here because field initializers run when
		// the object is constructed, before onCreate.
		init();
	}

	private void init() {
		Logger2.info("init view");

		emailEdit = (EditText) findViewById(R.id.email_edit_text);
		firstNameEdit = (EditText) findViewById(R.id.first_edit_text);
		lastNameEdit = (EditText) findViewById(R.id.last_edit_text);
		phoneEdit = (EditText) findViewById(R.id.phone_edit_text);
		
		emailEdit.addTextChangedListener(textWatcher);
		firstNameEdit.addTextChangedListener(textWatcher);
		lastNameEdit.addTextChangedListener(textWatcher);
		phoneEdit.addTextChangedListener(textWatcher);
		
		emailEdit.setOnFocusChangeListener(focusListener);
		firstNameEdit.setOnFocusChangeListener(focusListener);
		lastNameEdit.setOnFocusChangeListener(focusListener);
		phoneEdit.setOnFocusChangeListener(focusListener);

		emailErrorView = (TextView) findViewById(R.id.email_error);
		nextButtonView = (TextView) findViewById(R.id.reg_page_next_button);
		nextButtonView.setOnClickListener(new DebouncedClickListener(
				nextClickListener));

		firstNameErrorView = (TextView) findViewById(R.id.first_error);
		lastNameErrorView = (TextView) findViewById(R.id.last_error);
		phoneErrorView = (TextView) findViewById(R.id.phone_error);
		LinearLayout regionLayout = (LinearLayout) findViewById(R.id.account_region);
		regionView = (TextView) findViewById(R.id.region_text);
		// One BaseInfoPageClickListener instance handles clicks from the next button, the region
		// text and the action button.
		regionView.setOnClickListener(new DebouncedClickListener(nextClickListener));
		((Button) findViewById(R.id.action_button)).setOnClickListener(new DebouncedClickListener(nextClickListener));
		// The default region comes from a resource. The label and code are filled from it before
		// the picker is built, so both start on the same entry.
		regionIndex = getResources().getInteger(R.integer.default_country_index);
		updateRegionText();

		DialogBuilder builder = new DialogBuilder(this);
		builder.setTitle(R.string.msg_account_select_region);
		builder.setPositiveButton(2131886659, new AccountInfoDialogClickListener(this, 2));
		builder.setNegativeButton(R.string.cancel, new DialogButtonListener(7));
		// The item list is preselected with the current regionIndex. The dialog is built once here
		// and kept in regionDialog for reuse.
		builder.setItems(R.array.reg_page_regions, regionIndex,  new AccountInfoDialogClickListener(this, 1));
		regionDialog = builder.create();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelsavio.tmmssuite.start.ExtCheckAccountExistRequest.succ");
		filter.addAction("com.pelsavio.tmmssuite.start.ExtCheckAccountExistRequest.erro");
		filter.addAction("com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.erro");
		filter.addAction("com.pelsavio.tmmssuite.createaccount.success");
		// Registered here and unregistered in onDestroy, so the results are delivered only while
		// this activity exists.
		Logger2.registerReceiver(this, accountReceiver, filter);
	}

	/**
	 * Reads the name and the code at the same regionIndex, so the two arrays must stay in the same
	 * order and length. An index past either array throws ArrayIndexOutOfBoundsException. Example:
	 * index 0 shows the first region name and stores the first code.
	 */
	public final void updateRegionText() {
		String regionText = getResources().getStringArray(R.array.reg_page_regions)[regionIndex];
		regionCode = getResources().getStringArray(R.array.reg_page_region_code)[regionIndex];
		regionView.setText(regionText);
	}

	/**
	 * Opens the main entry screen, sets the static activation flag on InputAKActivity, and
	 * finishes this page so that back does not return to it.
	 */
	public final void goToMainEntry() {
		Intent intent = new Intent(this, TmmsSuiteComMainEntry.class);
		startActivity(intent);
		InputAKActivity.activationInProgress = true;
		finish();
	}

	/**
	 * Shows a long toast only when the feature gate check returns true.
	 */
	public final void showToastIfNeeded() {
		if (FeatureGate.isEnabled(3, this)) {
			Toast.makeText(this, 2131887274, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		resumed = false;
	}

	
	public final BaseInfoPageClickListener nextClickListener = new BaseInfoPageClickListener(this);

	private static final int DIALOG_WARNING_SEAT_FULL = 1016;

	public final PinTextWatcher textWatcher = new PinTextWatcher(this, 0);
	public final FieldFocusChangeListener focusListener = new FieldFocusChangeListener(this, 0);

	public final MultiActionReceiver accountReceiver = new MultiActionReceiver(this, 11);

	public final boolean validateEmail() {
		String emailStr = emailEdit.getText().toString();
		if (!TextUtils.isEmpty(emailStr)) {
			String emailPattern = "^(?=.{6,80}$)([A-Za-z0-9_\\-]+[\\.])*[A-Za-z0-9_\\-]+@([A-Za-z0-9_\\-]+)\\.([A-Za-z0-9_\\-]+[\\.]?)*([A-Za-z0-9_\\-]*[A-Za-z][A-Za-z])$";
			boolean matches = AppUtils.matches(emailStr, emailPattern);
			if (!matches) {
				emailErrorView.setText(R.string.invalid_email_format);
				return false;
			}
		} else {
			Logger2.info("Set email to empty");
			emailErrorView.setText(R.string.string_is_empty);
			return false;
		}

		return true;
	}
	
	/**
	 * Dismisses the dialog only when it is showing. Any exception from dismiss is ignored, and the
	 * field is cleared only after a dismiss that succeeds.
	 */
	public static void dismissProgressDialog(
			CreateAccountBaseInfoPageActivity activity) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			try {
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			} catch (Exception e) {
			}
		}
		
	}

	/**
	 * Takes the edited view itself and picks the error view by id. The first-name id writes to
	 * firstNameErrorView, and any other id writes to lastNameErrorView. Empty text gives the empty
	 * message, and text containing <, > or & gives the invalid-name message. Example: "Ann" passes
	 * and "A&B" fails.
	 */
	public final boolean validateNameField(View view) {
		String fieldValue = ((TextView)view).getText().toString();
		if (!TextUtils.isEmpty(fieldValue)) {
			String illegalCharPattern = "^[^<>&]*$";
			boolean matches = AppUtils.matches(fieldValue, illegalCharPattern);
			if (!matches) {
				if (view.getId() == R.id.first_edit_text) {
					firstNameErrorView.setText(R.string.name_invalid);
				} else {
					lastNameErrorView.setText(R.string.name_invalid);
				}
				return false;
			}
		} else {
			if (view.getId() == R.id.first_edit_text) {
				firstNameErrorView.setText(R.string.string_is_empty);
			} else {
				lastNameErrorView.setText(R.string.string_is_empty);
			}
			return false;
		}
		return true;
	}
	
	@Override
	public final Dialog onCreateDialog(int id) {
		DialogBuilder builder;
		switch (id) {
		case DIALOG_WARNING_SEAT_FULL:
			builder = new DialogBuilder(this);
			builder.setTitle(R.string.activate_failed);
			builder.setMessage(R.string.license_seat_full_ha_msg);
			builder.setPositiveButton(R.string.ok, new DialogButtonListener(9));
			return builder.create();
		case 1030:
			// Captures the activation key for the transfer button's listener at the moment the
			// dialog is built.
			final String inputAk = this.inputAk;
			builder = new DialogBuilder(this);
			builder.setTitle(R.string.license_is_in_use);
			String msg = getResources().getString(R.string.input_ak_license_in_use_msg);
			builder.message = msg;
			builder.setPositiveButton(R.string.btn_transfer,  new TransferLicenseDialogClickListener(this, inputAk, this, 0));
			builder.setNeutralButton(R.string.btn_cancel, new AccountInfoDialogClickListener(this, 0));
			builder.keyListener = new DialogKeyListener(this, 0);
			SingleChoiceDialog dialog = builder.create();
			return dialog;
			
		}
		return super.onCreateDialog(id);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		
		Logger2.info("Create account base info page been destory");
		// Exceptions from unregistering the receiver are swallowed so that teardown continues.
		try {
			AppUtils.unregisterReceiver(this, accountReceiver);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Inflates a custom layout and formats the account error text with the status code as text. It
	 * renders the result as HTML with link movement, so links in the resource message are
	 * clickable. The title is blank and the OK button gets its own DialogButtonListener.
	 */
	public static void showErrorDialog(
			CreateAccountBaseInfoPageActivity activity, int statusCode) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_fragment_dialog, null);

		TextView message = (TextView) layout
				.findViewById(R.id.custom_dialog_message);
		String msg;
		String error = activity.getString(R.string.account_error);
		msg = String.format(activity.getResources().getString(
				R.string.message_with_error_code), error,
				StringUtils2.concat(statusCode, ""));

		message.setMovementMethod(LinkMovementMethod.getInstance());
		message.setText(Html.fromHtml(msg));

		DialogBuilder alertDialog = new DialogBuilder(activity);
		alertDialog.title = "";

		alertDialog.customView = layout;
		alertDialog.setPositiveButton(R.string.ok, new DialogButtonListener(8));
		alertDialog.create().show();
		
	}
}
