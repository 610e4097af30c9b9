/*
 * Shows a full-screen challenge in front of a locked app, whose package comes from the "PKG_NAME"
 * extra. The user unlocks it with the account password, a drawn pattern or a four-digit PIN,
 * depending on the stored lock type. onCreate runs initState, which loads settings and stored
 * lockout timestamps, and then initViews, which shows only the matching input and wires its
 * listeners. Each successful check either sets a result code for two special caller packages (100
 * unlocked, 101 cancelled, 102 reset) or shows a toast and marks the app state 2 in
 * AppLockManager, and then finishes. A main-thread Handler takes the delayed work: message 0 ticks
 * the PIN lockout, 1 resets the pattern view and 2 restarts the lockout timer.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import app.log.DigestUtil;
import com.pelsavio.tmmssuite.core.util.PackageUtil;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.settings.AppSettings;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import app.tutorial.ViewFinder;
import com.pelsavio.tmmssuite.util.DeviceUtil;
import com.pelsavio.tmmssuite.util.PatternView;

import java.util.Timer;
import java.util.TimerTask;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.ForgetPasswordWebViewActivity;

/**
 * Deprecated calls such as getColor(int) and the Handler no-arg constructor are used throughout,
 * hence the suppression.
 */
@SuppressWarnings("deprecation")
public class APPLockScreenActivity extends Activity {

	private RelativeLayout userPasswordLayout = null;
	private RelativeLayout patternLayout = null;
	private RelativeLayout pinLayout = null;

	private EditText userPasswordInput = null;

	private TextView passwordErrorText = null;

	private PatternView patternView = null;

	private TextView titleHint = null;
	private TextView forgetPasswordText = null;

	private ImageView lockedAppIcon = null;

	private EditText passwordInput = null;

	private android.app.AlertDialog dialog = null;
	private NetworkJobManager networkJobManager = null;
	private SharedPreferences timestampPrefs = null;

	/**
	 * Holds a per-package boolean that is set when the user leaves for the web reset page from the
	 * forgot dialog; onResume reopens the dialog for that package and then removes the flag.
	 */
	private SharedPreferences forgotPasswordPrefs = null;

	private String packageName = null;
	private boolean unlocked = false;

	private int lockType = 0; // 0 user password, 1 pattern, 2 pin

	/**
	 * The pattern key or PIN as stored in AppSettings, compared as plain text; account-password
	 * mode ignores it and uses the hashed check in verifyPassword.
	 */
	private String savedPassword = null;
	/**
	 * Counts wrong PINs in a row; the fifth one starts a lockout, and both initState and
	 * startLockTimer reset it to 0.
	 */
	private int errorCount = 0;
	/**
	 * Epoch millis at which the current PIN lockout began, persisted per package in
	 * timestampPrefs; 0 means no lockout is pending.
	 */
	private long lockTime = 0;
	private Timer lockTimer = null;
	private TimerTask lockTimerTask = null;

	private float screenWidth = 0;
	private float screenHeight = 0;

	private InputMethodManager inputMethodManager = null;

	private BroadcastReceiver screenOffReceiver = null;

	/**
	 * Accepts the input if either SHA-256 of input plus account ID equals the stored password
	 * hash, or SHA-256 of input plus device ID equals the stored super key. An empty or null
	 * stored hash never matches. Returns false when networkJobManager is still null, which is the
	 * case before initState has run.
	 */
	private boolean verifyPassword(String passwordStr) {
		boolean ret = false;
		if (networkJobManager == null) {
			return ret;
		}

		AppSettings.init(this);
		// Starts a password sync when push is not ready, when both registrations are still needed,
		// or when the sync flag is set. The flag is then cleared so the request is made once. The
		// comparison below uses whatever hashes the manager returns at this point.
		if (!DeviceUtil.isPushReady(getApplicationContext())
				|| (networkJobManager.isNeedToRegisterC2DM() && networkJobManager
						.isNeedToRegisterGCM()) || AppSettings.isNeedSyncPassword()) {
			networkJobManager.startSyncPasword(true);
			AppSettings.setNeedSyncPassword(false);
		}

		boolean validated = false;

		String hashedPassword = networkJobManager.getHashedPassword();
		String hashedSuperkey = networkJobManager.getSuperKey();
		String deviceUniqueId = ViewFinder.getDeviceId(getApplicationContext());
		// For example, input "abc" with account ID "42" is hashed as the string "abc42".
		String curHashedPassword = DigestUtil.digestString(
				passwordStr + networkJobManager.getAccountID(), "SHA-256");
		String curHashedSuperkey = DigestUtil.digestString(passwordStr + deviceUniqueId,
				"SHA-256");

		if (curHashedPassword != null && hashedPassword != null
				&& hashedPassword.length() > 0
				&& curHashedPassword.equals(hashedPassword)) {
			validated = true;
		}
		if (curHashedSuperkey != null && hashedSuperkey != null
				&& hashedSuperkey.length() > 0
				&& curHashedSuperkey.equals(hashedSuperkey)) {
			validated = true;
		}

		if (validated) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Must run before initViews, which reads packageName, lockType and the screen size set here.
	 * Every later packageName.equals call relies on the PKG_NAME extra being present.
	 */
	private void initState() {
		unlocked = false;
		errorCount = 0;

		networkJobManager = NetworkJobManager.getInstance(getApplicationContext());

		registerScreenOffReceiver();

		Intent intent = getIntent();
		packageName = intent.getStringExtra("PKG_NAME");
		lockType = AppSettings.getAppLockType();
		savedPassword = AppSettings.getAppLockPassword();
		timestampPrefs = getSharedPreferences(
				"sharedPref_app_lock_password_timestamp",
				MODE_PRIVATE);
		// Restoring the timestamp lets a PIN lockout outlive this instance. Because it is keyed by
		// package name, each locked app has its own lockout.
		lockTime = timestampPrefs.getLong(packageName, 0L);

		forgotPasswordPrefs = getSharedPreferences(
				"sharedPrefs_forgot_password_pkg",
				MODE_PRIVATE);

		// Screen size in pixels, used later for the icon and root-layout margins.
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	/**
	 * Compares the completed pattern key directly with savedPassword. On a match it sets unlocked
	 * before finishing, so onDestroy records state 2. On a mismatch it disables the view and shows
	 * the error, and a worker thread waits one second and then posts message 1 so the handler
	 * clears and re-enables the view on the main thread.
	 */
	private void checkPattern(final String pattern) {
		if (pattern.equals(savedPassword)) {
			unlocked = true;

			// The two special callers get result code 100 and handle the unlock themselves; any
			// other package gets a toast here and state 2 below.
			if (packageName.equals("com.pelsavio.tmms.pc")
					|| packageName.equals("com.pelsavio.tmms.ldp")) {
				setResult(100, getIntent());
			} else {
				Toast.makeText(APPLockScreenActivity.this,
						R.string.app_lock_unlock_by_correct_password,
						Toast.LENGTH_LONG).show();
			}

			if (!packageName.equals("com.pelsavio.tmms.pc")
					&& !packageName.equals("com.pelsavio.tmms.ldp")) {
				AppLockManager.getInstance().setAppState(packageName,
						new Integer(2));
			}
			finish();
		} else {
			patternView.setEnabled(false);
			patternView.showWrongPattern();

			// The handler was created on the main thread, so the message is handled there; the
			// worker thread itself never touches views.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			});
			thread.start();
		}
	}

	/**
	 * Builds the header for the kind of caller, finds the three input layouts and wires all
	 * listeners. It then shows only the layout for lockType and finally fetches the input method
	 * manager that the PIN code uses.
	 */
	private void initViews() {
		lockedAppIcon = (ImageView) findViewById(R.id.img_locked_app_ico);

		ImageView topLeftIcon = (ImageView) findViewById(R.id.imageView2);
		ImageView topRightIcon = (ImageView) findViewById(R.id.imageView3);
		TextView topTitle = (TextView) findViewById(R.id.textView);

		// For the two special callers, tapping the title bar cancels with result 101. The second
		// name also swaps in its own title and icon.
		if (packageName.equals("com.pelsavio.tmms.pc")
				|| packageName.equals("com.pelsavio.tmms.ldp")) {
			RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.app_lock_action_bar_title);
			topLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(101, getIntent());
					finish();
				}
			});

			if (packageName.equals("com.pelsavio.tmms.ldp")) {
				topTitle.setText(R.string.antitheft_title);
				lockedAppIcon.setImageResource(R.drawable.ico_feature_threat_ldp);
			}

			topLeftIcon
					.setImageResource(R.drawable.ico_action_bar_product_icon);
			topTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
		} else {
			topRightIcon
					.setImageResource(R.drawable.ico_action_bar_product_icon);
			topTitle.setText(R.string.pc_lock_screen_title);
			topTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
			// For any other package, the header shows the locked app's own icon. If the package
			// lookup throws, the icon from the layout stays.
			PackageManager pm = PackageUtil.getPackageManager();
			PackageInfo info = null;
			try {
				info = pm.getPackageInfo(packageName,
						PackageManager.GET_DISABLED_COMPONENTS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (null != info) {
				lockedAppIcon.setImageDrawable(info.applicationInfo.loadIcon(pm));
			}
		}

		// Needs screenWidth from initState, which is why initState has to run first.
		adjustLayoutMargins();

		userPasswordLayout = (RelativeLayout) findViewById(R.id.layout_userPassword);
		patternLayout = (RelativeLayout) findViewById(R.id.layout_pattern);
		pinLayout = (RelativeLayout) findViewById(R.id.layout_pin);

		passwordErrorText = (TextView) findViewById(R.id.tv_password_error);

		titleHint = (TextView) findViewById(R.id.app_lock_title_hint);

		forgetPasswordText = (TextView) findViewById(R.id.tv_froget);
		forgetPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetPasswordText.getPaint().setAntiAlias(true);
		// In password mode, the link sets the sync flag so the next verifyPassword starts a sync,
		// then opens the web reset page and closes. In pattern and PIN modes it asks for the
		// account password in a dialog instead.
		forgetPasswordText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (lockType == 0) {
					AppSettings.init(APPLockScreenActivity.this);
					AppSettings.setNeedSyncPassword(true);
					Intent trConnectIntent = new Intent();
					trConnectIntent.setClass(APPLockScreenActivity.this,
							ForgetPasswordWebViewActivity.class);
					trConnectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(trConnectIntent);
					finish();
				} else {
					showForgotPasswordDialog();
				}
			}
		});

		Button unlockButton = (Button) findViewById(R.id.bt_password_unlock);
		userPasswordInput = (EditText) findViewById(R.id.et_userPassword);
		// The unlock button and the Enter key listener below run the same check and the same
		// success path.
		unlockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String passwordStr = userPasswordInput.getText().toString();
				if (verifyPassword(passwordStr)) {
					if (packageName.equals("com.pelsavio.tmms.pc")
							|| packageName.equals("com.pelsavio.tmms.ldp")) {
						setResult(100, getIntent());
					} else {
						Toast.makeText(APPLockScreenActivity.this,
								R.string.app_lock_unlock_by_correct_password,
								Toast.LENGTH_LONG).show();
					}
					if (!packageName.equals("com.pelsavio.tmms.pc")
							&& !packageName.equals("com.pelsavio.tmms.ldp")) {
						AppLockManager.getInstance().setAppState(packageName,
								new Integer(2));
					}

					// finish only schedules destruction, so setting unlocked afterwards still
					// reaches onDestroy, which then records state 2.
					finish();
					unlocked = true;
				} else {
					passwordErrorText.setText(getString(R.string.app_lock_user_password_err));
					userPasswordInput.setText("");
					userPasswordInput.setFocusable(true);
				}
			}
		});

		// Acts only on Enter key-down. It returns false even after handling, so the key event
		// still goes on to default processing.
		userPasswordInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode != KeyEvent.KEYCODE_ENTER
						|| event.getAction() != KeyEvent.ACTION_DOWN) {
					return false;
				}

				String passwordStr = userPasswordInput.getText().toString();
				if (verifyPassword(passwordStr)) {
					if (packageName.equals("com.pelsavio.tmms.pc")
							|| packageName.equals("com.pelsavio.tmms.ldp")) {
						setResult(100, getIntent());
					} else {
						Toast.makeText(APPLockScreenActivity.this,
								R.string.app_lock_unlock_by_correct_password,
								Toast.LENGTH_LONG).show();
					}

					if (!packageName.equals("com.pelsavio.tmms.pc")
							&& !packageName.equals("com.pelsavio.tmms.ldp")) {
						AppLockManager.getInstance().setAppState(packageName,
								new Integer(2));
					}

					finish();
					unlocked = true;
				} else {
					passwordErrorText.setText(getString(R.string.app_lock_user_password_err));
					userPasswordInput.setText("");
					userPasswordInput.setFocusable(true);
				}

				return false;
			}
		});

		patternView = (PatternView) findViewById(R.id.view_pattern);
		// The view reports the finished pattern as a string key; empty keys are ignored rather
		// than counted as wrong.
		patternView.setOnCompleteListener(new app.util.MessageCallback() {
			@Override
			public void onMessage(String key) {
				if (!TextUtils.isEmpty(key)) {
					checkPattern(key);
				}
			}
		});

		patternView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Stops parent views from taking over the drag while a pattern is drawn. Returning
				// false lets PatternView still receive the touch.
				view.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		RelativeLayout.LayoutParams icoParams = (RelativeLayout.LayoutParams) lockedAppIcon
				.getLayoutParams();
		// Portrait-only configurations get a fixed 36dp top margin; others get 14% of screen
		// height, e.g. 1920 px gives (int) 268.8 = 268 px.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			icoParams.setMargins(0, ActivityHelper.dpToPx(this, 36f), 0, 0);
		} else {
			icoParams.setMargins(0, (int) ((screenHeight * 0.14)), 0, 0);
		}
		lockedAppIcon.setLayoutParams(icoParams);

		passwordInput = (EditText) findViewById(R.id.et_password);
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String pin = passwordInput.getText().toString();

				// The PIN is checked automatically once four characters are typed. Clearing the
				// field after a failure fires this again with empty text, which is skipped.
				if (!TextUtils.isEmpty(pin) && pin.length() == 4) {
					checkPin();
				}
			}
		});

		// There is no default case, so any other stored value leaves all three layouts as the XML
		// inflated them.
		switch (lockType) {
		case 0:
			userPasswordLayout.setVisibility(View.VISIBLE);
			patternLayout.setVisibility(View.GONE);
			pinLayout.setVisibility(View.GONE);
			unlockButton.setVisibility(View.VISIBLE);
			titleHint.setText(R.string.app_lock_screen_hint_password);
			forgetPasswordText.setText(R.string.app_lock_forget_password);
			break;
		case 1:
			userPasswordLayout.setVisibility(View.GONE);
			patternLayout.setVisibility(View.VISIBLE);
			pinLayout.setVisibility(View.GONE);
			titleHint.setText(R.string.app_lock_screen_hint_pattern);
			forgetPasswordText.setText(R.string.app_lock_forget_pattern);
			unlockButton.setVisibility(View.GONE);
			break;
		case 2:
			userPasswordLayout.setVisibility(View.GONE);
			patternLayout.setVisibility(View.GONE);
			pinLayout.setVisibility(View.VISIBLE);
			unlockButton.setVisibility(View.GONE);
			titleHint.setText(R.string.app_lock_screen_hint_pin);
			forgetPasswordText.setText(R.string.app_lock_forget_pin);
			break;
		}

		inputMethodManager = (InputMethodManager) passwordInput.getContext()
				.getApplicationContext()
				.getSystemService(INPUT_METHOD_SERVICE);
	}

	/**
	 * Puts the PIN input into lockout: it clears and disables the field, hides the keyboard and
	 * resets errorCount so counting restarts from 1 afterwards. lockTime must already be set,
	 * because each tick measures from it.
	 */
	private void startLockTimer() {
		passwordInput.setText("");
		passwordInput.setEnabled(false);
		passwordInput.clearFocus();
		inputMethodManager.hideSoftInputFromWindow(
				passwordInput.getWindowToken(), 0);
		errorCount = 0;

		lockTimer = new Timer();
		lockTimerTask = new TimerTask() {
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		};
		// The first run has zero delay, so the countdown hint appears at once and then refreshes
		// every minute.
		lockTimer.schedule(lockTimerTask, 0, 60 * 1000);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// Example: a lockout that began 90 s ago gives 90000 / 60000 = 1, so the hint
				// shows 5 - 1 = 4. A duration of 0 or less, or of five minutes or more, ends the
				// lockout.
				long duration = System.currentTimeMillis() - lockTime;
				if (duration > 0 && duration < 5 * 60 * 1000) {
					int remainingLockTime = 5 - (int) duration / (60 * 1000);
					titleHint.setText(String.format(
							getString(R.string.app_lock_screen_hint_pin_error),
							remainingLockTime));
				} else {
					// Ending the lockout zeroes both the field and the stored timestamp, so
					// neither a new instance nor onResume restarts it. It then re-enables the
					// input and stops the repeating timer.
					lockTime = 0;
					timestampPrefs.edit()
							.putLong(packageName, 0).commit();
					passwordInput.setEnabled(true);
					passwordInput.setFocusable(true);
					passwordInput.requestFocus();
					inputMethodManager.showSoftInput(passwordInput,
							0);
					lockTimer.cancel();
					titleHint.setText(R.string.app_lock_screen_hint_pin);
					passwordErrorText.setText("");
				}
				break;
			case 1:
				patternView.clearPattern();
				patternView.setEnabled(true);
				break;
			// Posted by onResume when a stored lockout is pending in PIN mode.
			case 2:
				startLockTimer();
				break;
			}
		}
	};

	/**
	 * Compares the typed PIN with savedPassword as plain text; an empty saved PIN never matches. A
	 * success follows the same result, state and finish path as the other modes.
	 */
	private void checkPin() {
		String tmpStr = passwordInput.getText().toString();
		if (!TextUtils.isEmpty(savedPassword) && !TextUtils.isEmpty(tmpStr)
				&& savedPassword.equals(tmpStr)) {
			if (packageName.equals("com.pelsavio.tmms.pc")
					|| packageName.equals("com.pelsavio.tmms.ldp")) {
				setResult(100, getIntent());
			} else {
				Toast.makeText(APPLockScreenActivity.this,
						R.string.app_lock_unlock_by_correct_password,
						Toast.LENGTH_LONG).show();
			}

			if (!packageName.equals("com.pelsavio.tmms.pc")
					&& !packageName.equals("com.pelsavio.tmms.ldp")) {
				AppLockManager.getInstance().setAppState(packageName,
						new Integer(2));
			}

			finish();
			unlocked = true;
		} else {
			// Shows the wrong PIN in red until the delayed reset below restores black text.
			int color = getResources().getColor(R.color.red);
			passwordInput.setTextColor(color);

			errorCount++;

			// Picks the plural or singular error text; both are format strings that receive the
			// current count.
			if (errorCount > 1) {
				passwordErrorText.setText(String.format(
						getString(R.string.app_lock_pin_err_plural), errorCount));
			} else {
				passwordErrorText.setText(String.format(
						getString(R.string.app_lock_pin_err_singular), errorCount));
			}

			// Wrong attempts 1 to 4 freeze the field for one second and then clear it and refocus.
			// The fifth wrong attempt starts a lockout instead.
			if (errorCount < 5) {
				passwordInput.setEnabled(false);

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						passwordInput.setText("");
						passwordInput.setTextColor(getResources().getColor(
								R.color.black));
						passwordInput.setEnabled(true);
						passwordInput.setFocusable(true);
						passwordInput.setFocusableInTouchMode(true);
						passwordInput.requestFocus();
						inputMethodManager.showSoftInput(
								passwordInput, 0);
					}

				}, 1000);
			} else {
				// The timestamp is committed before the timer starts, so a new instance can
				// restore it in initState and resume the lockout.
				lockTime = System.currentTimeMillis();
				timestampPrefs.edit().putLong(packageName, lockTime).commit();
				startLockTimer();
			}
		}
	}

	/**
	 * Side margins of the root layout as a share of screen width. In landscape, 1920 px gives
	 * (int)(1920 × 0.453) = 869, then 869 / 2 = 434. In portrait, 1080 × 0.15 / 2 = 81.
	 */
	private void adjustLayoutMargins() {
		RelativeLayout layout_root = (RelativeLayout) findViewById(R.id.layout_root);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout_root.getLayoutParams();
		int lateral = 0;
		if (isLandscape()) {
			lateral = (int) (screenWidth * ((1.0 - 0.094) / 2.0)) / 2;
		} else {
			lateral = (int) (screenWidth * (0.3 / 2.0) / 2.0);
		}

		params.setMargins(lateral, 0, lateral, 0);
		layout_root.setLayoutParams(params);
	}

	/**
	 * Asks for the account password to get past a forgotten pattern or PIN. The local
	 * passwordInput hides the PIN field of the same name. The dialog is stored in a field so the
	 * link listener can dismiss it.
	 */
	private void showForgotPasswordDialog() {
		com.pelsavio.uicomponent.dialog.AlertDialogBuilder builder = new com.pelsavio.uicomponent.dialog.AlertDialogBuilder(
				this, R.style.Theme_Transparent_Dialog);

		LayoutInflater li = LayoutInflater.from(this);
		View dialogContent = li.inflate(
				R.layout.app_lock_forget_password_dialog, null);
		final EditText passwordInput = (EditText) dialogContent
				.findViewById(R.id.et_password_input);

		TextView body = (TextView) dialogContent.findViewById(R.id.tv_body);

		int title = 0;
		if (lockType == 1) {
			title = R.string.app_lock_forget_password_dialog_title_pattern;
			body.setText(R.string.app_lock_forget_password_dialog_body_pattern);
		} else {
			title = R.string.app_lock_forget_password_dialog_title_pin;
			body.setText(R.string.app_lock_forget_password_dialog_body_PIN);
		}

		TextView tvForgotPassword = (TextView) dialogContent
				.findViewById(R.id.tv_forgot_password);
		// Opens the web reset page and sets the per-package flag, so the next lock screen for this
		// package reopens this dialog in onResume.
		tvForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent trConnectIntent = new Intent();
				trConnectIntent.setClass(APPLockScreenActivity.this,
						ForgetPasswordWebViewActivity.class);
				trConnectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(trConnectIntent);
				forgotPasswordPrefs.edit()
						.putBoolean(packageName, true).commit();
				dialog.dismiss();
				finish();
			}
		});

		dialog = builder
				.setTitle(title)
				.setView(dialogContent)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						String str = passwordInput.getText().toString();
						if (verifyPassword(str)) {
							// clear removes the lockout timestamps of every package, not just this
							// one. The lock type then switches to the account password.
							timestampPrefs.edit().clear().commit();
							AppSettings.setAppLockType(0);
							dialog.dismiss();

							if (packageName.equals("com.pelsavio.tmms.pc")
									|| packageName.equals("com.pelsavio.tmms.ldp")) {
								// Special callers are told the reset happened through result 102;
								// others see the reset notice.
								setResult(102,
										getIntent());
							} else {
								showPasswordResetDialog();
							}

							finish();
						} else {
							// A wrong account password only empties the field; nothing is counted
							// and there is no lockout in this dialog.
							passwordInput.setText("");
						}
					}
				}).create();

		dialog.show();
	}

	/**
	 * Shows a notice made of two strings joined by a blank line. Dismissing it in any way shows
	 * the unlock toast.
	 */
	private void showPasswordResetDialog() {
		com.pelsavio.uicomponent.dialog.AlertDialogBuilder builder = new com.pelsavio.uicomponent.dialog.AlertDialogBuilder(
				this, R.style.Theme_Transparent_Dialog);

		String body;

		body = getString(R.string.app_lock_reset_password_dialog_reset)
				+ "\n\n"
				+ getString(R.string.app_lock_reset_password_dialog_new_password);

		builder.setMessage(body).setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		android.app.AlertDialog resetConfirmationDialog = builder.create();

		resetConfirmationDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						Toast.makeText(APPLockScreenActivity.this,
								R.string.app_lock_unlock_by_correct_password,
								Toast.LENGTH_LONG).show();
					}
				});

		resetConfirmationDialog.show();
	}

	/**
	 * Closes the lock screen when the screen turns off. The null check keeps the receiver from
	 * being registered twice; onDestroy unregisters it.
	 */
	private void registerScreenOffReceiver() {
		if (screenOffReceiver == null) {
			screenOffReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (context == null || intent == null
							|| intent.getAction() == null) {
						return;
					}
					String action = intent.getAction();
					if (TextUtils.isEmpty(action)) {
						return;
					}

					if (Intent.ACTION_SCREEN_OFF.equals(action)) {
						finish();
					}
				}
			};

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(screenOffReceiver, intentFilter);
		}
	}

	/**
	 * Any exception from unregistering is only printed. Setting the field to null makes repeated
	 * calls do nothing.
	 */
	private void unregisterScreenOffReceiver() {
		if (screenOffReceiver != null) {
			try {
				unregisterReceiver(screenOffReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			screenOffReceiver = null;
		}
	}

	/**
	 * Only an explicit landscape orientation returns true; portrait and every other value return
	 * false.
	 */
	public boolean isLandscape() {
		int orientationMode = getResources().getConfiguration().orientation;

		if (orientationMode == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else if (orientationMode == Configuration.ORIENTATION_PORTRAIT) {
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Back never returns to the locked app. The special callers get result 101 with normal back
	 * handling; for other packages a setting chooses between this app's main entry and the home
	 * screen.
	 */
	@Override
	public void onBackPressed() {

		if (packageName.equals("com.pelsavio.tmms.pc")
				|| packageName.equals("com.pelsavio.tmms.ldp")) {
			setResult(101);
			super.onBackPressed();
		} else {
			if (AppSettings.shouldReturnToMainEntry()) {
				Intent intent = new Intent(APPLockScreenActivity.this,
						TmmsSuiteComMainEntry.class);
				startActivity(intent);
				setResult(101);
				finish();
			} else {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
				setResult(101);
				finish();
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content is set, which is why it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_manager_lock_authentication_layout);
		initState();
		initViews();
	}

	@Override
	public void onDestroy() {
		// Any finish without a successful unlock counts as state 3 for ordinary packages,
		// including back presses and the screen turning off.
		if (!packageName.equals("com.pelsavio.tmms.pc")
				&& !packageName.equals("com.pelsavio.tmms.ldp")) {
			if (unlocked) {
				AppLockManager.getInstance().setAppState(
						packageName,
						new Integer(2));
			} else {
				AppLockManager.getInstance().setAppState(
						packageName,
						new Integer(3));
			}
		}

		unregisterScreenOffReceiver();

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A stored lockout in PIN mode is resumed: a thread waits just under a second and then
		// posts message 2, which restarts the lockout timer on the main thread.
		if (lockTime != 0 && lockType == 2) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(998);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			});
			thread.start();
		}

		// The flag is removed right after the dialog is shown, so it is used only once.
		if (forgotPasswordPrefs.contains(packageName)) {
			showForgotPasswordDialog();
			forgotPasswordPrefs.edit().remove(packageName).commit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The screen name sent to Tracker carries the lock type, e.g.
		// "APPLockScreenActivity_pincode".
		String addOn;
		if (lockType == 2) {
			addOn = "_pincode";
		} else if (lockType == 1) {
			addOn = "_pattern";
		} else {
			addOn = "_password";
		}

		Tracker.trackScreen(this.getClass().getSimpleName() + addOn);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
