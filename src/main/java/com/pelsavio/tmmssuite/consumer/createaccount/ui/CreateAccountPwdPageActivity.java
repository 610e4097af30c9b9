/*
 * Collects and checks the password and its confirmation for an account whose details arrive in the
 * intent as a RegisterAccountInfo. onCreate wires the views to a shared text watcher, focus
 * listener and click listener. It also registers a receiver for registration and key-retrieval
 * results, which onDestroy unregisters. Each validation method resets its field's icons and
 * message before checking. A static helper rates the typed password with zxcvbn and stores the
 * rating in passwordStrength, where pwdStrengthDialog reads it; another static helper shows an
 * error dialog carrying a status code.
 */
package com.pelsavio.tmmssuite.consumer.createaccount.ui;

import com.pelsavio.tmmspersonal.R;

import app.account.listeners.FieldFocusChangeListener;
import app.account.listeners.PinTextWatcher;
import app.account.listeners.PwdPageClickListener;
import app.account.listeners.RegisterAccountInfo;

import app.dialog.DialogButtonListener;

import app.dialog2.DialogBuilder;
import app.dialog2.SingleChoiceDialog;

import app.guide.listener.DebouncedClickListener;

import app.log.Logger2;

import app.receiver.MultiActionReceiver;

import strings.StringUtils2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nulabinc.zxcvbn.Strength;
import com.nulabinc.zxcvbn.Zxcvbn;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import app.util.AppUtils;

public class CreateAccountPwdPageActivity extends TrackedActivity {
	
	/**
	 * Static, so one checker is shared by every instance of this page.
	 */
	public static final Zxcvbn passwordStrengthChecker = new Zxcvbn();
	public RegisterAccountInfo accountInfo;
	public TextView passwordTitleView;
	public EditText passwordEdit;
	public EditText confirmPasswordEdit;
	public TextView passwordErrorView;
	public ImageView passwordStatusIcon;
	public ImageView confirmStatusIcon;
	public ImageView passwordErrorIcon;
	public ImageView confirmErrorIcon;
	public TextView confirmErrorView;
	public CheckBox showPasswordCheckBox;
	public Button nextButton;
	/**
	 * Rating written by updateStrengthIndicator: short, weak, good or strong. It starts as short.
	 */
	public String passwordStrength = "short";
	public ProgressDialog progressDialog;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.reg_page_password);
		
		getSupportActionBar().setTitle(getString(R.string.account_info));
		
		// Required extra: the title view below reads its requestToken, so a missing extra fails
		// there.
		accountInfo = (RegisterAccountInfo) getIntent().getSerializableExtra("account_info");
		
		passwordTitleView = (TextView) findViewById(R.id.reset_pw_email_address);
		passwordEdit = (EditText) findViewById(R.id.password_edit_text);
		confirmPasswordEdit = (EditText) findViewById(R.id.password_confirm_edit_text);
		
		passwordErrorView = (TextView) findViewById(R.id.password_error);
		confirmErrorView = (TextView) findViewById(R.id.confirm_password_error);
		
		passwordStatusIcon = (ImageView) findViewById(R.id.password_status_icon);
		confirmStatusIcon = (ImageView) findViewById(R.id.confirm_password_status_icon);
		passwordErrorIcon = (ImageView) findViewById(R.id.password_error_icon);
		confirmErrorIcon = (ImageView) findViewById(R.id.confirm_password_error_icon);
		showPasswordCheckBox = (CheckBox) findViewById(R.id.password_toggle_visibility);
		nextButton = (Button) findViewById(R.id.set_my_account_button);
		
		passwordTitleView.setOnClickListener(new DebouncedClickListener(
				clickListener ));
		passwordTitleView.setText(accountInfo.requestToken);
		
		nextButton.setOnClickListener(new DebouncedClickListener(
				clickListener ));
		
		passwordEdit.setOnFocusChangeListener(focusListener);
		passwordEdit.addTextChangedListener(textWatcher);
		
		confirmPasswordEdit.setOnFocusChangeListener(focusListener);
		confirmPasswordEdit.addTextChangedListener(textWatcher);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelsavio.tmmssuite.start.ExtRegisterWithNewAccountRequest.succ");
		filter.addAction("com.pelsavio.tmmssuite.start.ExtRegisterWithNewAccountRequest.erro");
		filter.addAction("com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.erro");
		Logger2.registerReceiver(this, accountReceiver, filter);
		
	}
	
	/**
	 * These fields are initialized at construction, so they already exist when onCreate attaches
	 * them to the views.
	 */
	public final PinTextWatcher textWatcher = new PinTextWatcher(this, 1);
	public final FieldFocusChangeListener focusListener = new FieldFocusChangeListener(this, 1);
	public final PwdPageClickListener clickListener = new PwdPageClickListener(this);

	private static final int DIALOG_WARNING_SEAT_FULL = 1016;

	public final MultiActionReceiver accountReceiver = new MultiActionReceiver(this, 12);

	/**
	 * First clears the icons and message and restores the neutral color. An empty password sets
	 * the empty message only when the confirm field is not already showing it, so the same message
	 * does not appear twice. Otherwise, fewer than 8 characters gives the length message, and the
	 * pattern allows only 8 to 50 letters, digits and the listed symbols. Example: "abc" fails on
	 * length, while a 51-character password or one containing a space fails with the
	 * other-character message.
	 */
	public final boolean validatePassword() {
		passwordErrorIcon.setVisibility(View.GONE);
		passwordStatusIcon.setVisibility(View.GONE);
		passwordErrorView.setText("");
		passwordErrorView.setTextColor(getResources().getColor(R.color.neutral_color));
		
		String passwordStr = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(passwordStr)) {
			String confirmErrorStr = confirmErrorView.getText().toString();
			String emptyError = getString(R.string.string_is_empty);
			if (!emptyError.equals(confirmErrorStr)) {
				passwordErrorView.setText(R.string.string_is_empty);
			}
			return false;
		} else {
			if (!TextUtils.isEmpty(passwordStr) && passwordStr.length() < 8) {
				passwordErrorView.setText(R.string.password_length_error_new);
				return false;
			}
			String matchPattern = "^[a-zA-Z0-9~!\\\\@#$%+|()\\^*_\\-=\\[\\]{};:,./?]{8,50}$";
			boolean matches = AppUtils.matches(passwordStr, matchPattern);
			if (!matches) {
				passwordErrorView.setText(R.string.password_with_other_char);
				return false;
			}
		}
		return true;
	}

	/**
	 * Length is checked before the score, so any text under 8 characters is short whatever zxcvbn
	 * reports. Scores 0 to 2 map to weak, 3 to good and 4 to strong, and a score outside 0 to 4
	 * keeps the previous rating. The caller passes in the views to update. Both icons are made
	 * visible, then the icon, color and text are set for the rating. Example: an 8-character
	 * password scoring 3 shows the good icon and text.
	 */
	public static void updateStrengthIndicator(CreateAccountPwdPageActivity activity, EditText editText,
			ImageView errorIcon, TextView errorView, ImageView statusIcon) {

		String newPassword = editText.getText().toString();
		Strength strength = passwordStrengthChecker.measure(newPassword);
		if (newPassword.length() < 8) {
			activity.passwordStrength = "short";
		} else if (strength.getScore() == 0 || strength.getScore() == 1 || strength.getScore() == 2) {
			activity.passwordStrength = "weak";
		} else if (strength.getScore() == 3) {
			activity.passwordStrength = "good";
		} else if (strength.getScore() == 4) {
			activity.passwordStrength = "strong";
		}

		if (!TextUtils.isEmpty(activity.passwordStrength)) {
			int visibility = View.VISIBLE;
			statusIcon.setVisibility(visibility);
			errorIcon.setVisibility(visibility);
			if (activity.passwordStrength.equals("short")) {
				statusIcon.setImageResource(R.drawable.password_sevrity_short);
				errorView.setTextColor(activity.getResources().getColor(R.color.password_shoet_color));
				errorView.setText(R.string.password_short);
			} else if (activity.passwordStrength.equals("weak")) {
				statusIcon.setImageResource(R.drawable.password_sevrity_weak);
				errorView.setTextColor(activity.getResources().getColor(R.color.neutralColor));
				errorView.setText(R.string.password_weak);
			} else if (activity.passwordStrength.equals("good")) {
				statusIcon.setImageResource(R.drawable.password_sevrity_good);
				errorView.setTextColor(activity.getResources().getColor(R.color.password_good_color));
				errorView.setText(R.string.password_good);
			} else if (activity.passwordStrength.equals("strong")) {
				statusIcon.setImageResource(R.drawable.password_sevrity_strong);
				errorView.setTextColor(activity.getResources().getColor(R.color.password_strong_color));
				errorView.setText(R.string.password_strong);
			}
		}

		Logger2.debug("create account", "Score:" + strength.getScore());
	}

	/**
	 * Applies the same checks as validatePassword to the confirm field. The empty message is
	 * suppressed when the password field already shows it. It checks only the confirm field's own
	 * format.
	 */
	public final boolean validateConfirmPassword() {
		confirmErrorIcon.setVisibility(View.GONE);
		confirmStatusIcon.setVisibility(View.GONE);
		confirmErrorView.setText("");
		confirmErrorView.setTextColor(getResources().getColor(R.color.neutral_color));
		String confirm = confirmPasswordEdit.getText().toString();
		if (TextUtils.isEmpty(confirm)) {
			String passwordErrorStr = passwordErrorView.getText().toString();
			String emptyError = getString(R.string.string_is_empty);
			if (!emptyError.equals(passwordErrorStr)) {
				confirmErrorView.setText(R.string.string_is_empty);
			}
			return false;
		} else {
			if (!TextUtils.isEmpty(confirm) && confirm.length() < 8) {
				confirmErrorView.setText(R.string.password_length_error_new);
				return false;
			}
			String matchPattern = "^[a-zA-Z0-9~!\\\\@#$%+|()\\^*_\\-=\\[\\]{};:,./?]{8,50}$";
			boolean matches = AppUtils.matches(confirm, matchPattern);
			if (!matches) {
				confirmErrorView.setText(R.string.password_with_other_char);
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the same custom-layout error dialog as the account info page. It formats the account
	 * error with the status code as text and renders it as HTML with clickable links. Its OK
	 * button uses DialogButtonListener 11.
	 */
	public static void showErrorDialog(CreateAccountPwdPageActivity activity,
			int statusCode) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_fragment_dialog, null);

		TextView message = (TextView) layout
				.findViewById(R.id.custom_dialog_message);
		String msg;
		String error = activity.getString(R.string.account_error);
		msg = String.format(activity.getResources().getString(
				R.string.message_with_error_code), error, StringUtils2.concat(statusCode, ""));

		message.setMovementMethod(LinkMovementMethod.getInstance());
		message.setText(Html.fromHtml(msg));

		DialogBuilder alertDialog = new DialogBuilder(activity);
		alertDialog.title = "";

		alertDialog.customView = layout;
		alertDialog.setPositiveButton(R.string.ok, new DialogButtonListener(11));
		alertDialog.create().show();
		
	}

	/**
	 * Picks an explanation from the stored rating rather than the current text, so it reflects the
	 * last updateStrengthIndicator call. An empty, short or unrecognized rating falls back to the
	 * length message. The public method with a single View parameter fits the signature of an XML
	 * onClick handler.
	 */
	public void pwdStrengthDialog(View view) {
		int pwdStrengthMsgId;
		if (TextUtils.isEmpty(passwordStrength) || passwordStrength.equals("short")) {
			pwdStrengthMsgId = R.string.password_length_error_new;
		} else if (passwordStrength.equals("weak")) {
			pwdStrengthMsgId = R.string.password_prompt_6;
		} else if (passwordStrength.equals("good")) {
			pwdStrengthMsgId = R.string.password_prompt_4;
		} else if (passwordStrength.equals("strong")) {
			pwdStrengthMsgId = R.string.password_prompt_5;
		} else {
			pwdStrengthMsgId = R.string.password_length_error_new;
		}
		DialogBuilder dialog = new DialogBuilder(this);
		dialog.setMessage(pwdStrengthMsgId);
		dialog.setPositiveButton(R.string.ok, new DialogButtonListener(10));
		SingleChoiceDialog d = dialog.create();
		d.show();
	}
	
	/**
	 * Only id 1016 is handled here, giving a seat-full warning with one OK button. Every other id
	 * goes to the default implementation.
	 */
	@Override
	public final Dialog onCreateDialog(int id) {
		DialogBuilder builder = null;
		
		switch (id) {
		case DIALOG_WARNING_SEAT_FULL:
			builder = new DialogBuilder(this);
			builder.setTitle(R.string.activate_failed);
			builder.setMessage(R.string.license_seat_full_ha_msg);
			builder.setPositiveButton(R.string.ok, new DialogButtonListener(12));
			return builder.create();
		}
		
		return super.onCreateDialog(id);
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering the receiver registered in onCreate is ignored.
		try {
			AppUtils.unregisterReceiver(this, accountReceiver);
		} catch (Exception e) {
		}
	}
}
