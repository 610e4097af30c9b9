/*
 * Shows a web-based account creation page in a WebView, with a progress dialog and a 60-second
 * timeout covering the load. The page's URL carries device, app and locale values, and the page
 * reports back through a JavaScript bridge registered as "TMMSCallbackObj". When account data
 * arrives, the bridge stores credentials, license values and identifier updates in the network job
 * manager and app settings. On success it either restarts through the tracked launcher or calls
 * navigateFromPage, which picks a follow-up screen from the "from_page" extra read in onCreate. A
 * load error and the timeout both broadcast the same package-scoped net-error intent and close the
 * activity.
 */
package com.pelsavio.tmmssuite.consumer.createaccount.ui;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import android.view.MenuItem;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.common.info.AppInfo;
import com.pelsavio.tmmssuite.consumer.antispam.LicenseState;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.consumer.main.ui.LicenseExtend;
import com.pelsavio.tmmssuite.consumer.main.ui.SettingsActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.consumer.parentalControls.ParentalControlsActivity;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.feature.FeatureSettings;
import com.pelsavio.tmmssuite.product.config.ProductConfig;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.service.ProtocolJsonParser;
import com.pelsavio.tmmssuite.service.ServiceUtil;
import com.pelsavio.tmmssuite.settings.AppSettings;
import com.pelsavio.tmmssuite.tracker.ClickTracker;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.tracker.TrackedLauncher;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.uninstallprotection.UninstallProtectionActivity;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import app.tutorial.ViewFinder;
import com.pelsavio.tmmssuite.util.DeviceUtil2;
import app.lifecycle.LocaleMapper;
import com.pelsavio.tmmssuite.util.LogTagUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccount extends TrackedActivity {

	private static final String LOG_TAG = LogTagUtil.getTag(CreateAccount.class);
	private NetworkJobManager jobManager;
	/**
	 * Defaults to -1 when the launching intent has no "from_page" extra; the bridge treats -1 as a
	 * launch through TrackedLauncher instead of navigateFromPage.
	 */
	private int fromPage;
	/**
	 * Read only by the 103 branch of navigateFromPage, which extends the license with this key.
	 */
	private String inputAk;
	/**
	 * Together with a CESSP license, makes the 103 branch skip the forced license extension.
	 */
	private boolean overSeat = false;
	/**
	 * Stays null until onCreate gets past the guid check and calls startTimeout.
	 */
	CountDownTimer timeoutTimer = null;
	ProgressDialog progressDialog = null;
	/**
	 * Created on the thread that builds the activity; navigateFromPage uses it for the delayed
	 * purchase launch.
	 */
	Handler handler = new Handler();

	/**
	 * Removes every double quote and curly brace, so "\"abc\"}" becomes abc; a null input returns
	 * null.
	 */
	private String stripJsonChars(String str) {
		String desc = null;
		if (str != null) {
			Logger.debug(LOG_TAG, "src:" + str);
			desc = str.replaceAll("[\"{}]", "");
			Logger.debug(LOG_TAG, "desc:" + desc);
		}
		return desc;
	}

	/**
	 * Fires once after 60000 ms, and the 1000 ms ticks do nothing. onFinish mirrors
	 * onReceivedError, so a page that never finishes loading ends the same way as a failed one.
	 */
	private void startTimeout() {
		timeoutTimer = new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				Intent errorIntent = new Intent("com.tmmssuite.consumer.createaccount.net.error");
				errorIntent.addCategory(getPackageName());
				sendBroadcast(errorIntent);
				finish();
			}
		};
		timeoutTimer.start();
	}

	/**
	 * The catch also absorbs the call from onDestroy when onCreate finished early on a missing
	 * guid and no timer was ever created.
	 */
	private void cancelTimeout() {
		try {
			timeoutTimer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new dialog only when none is showing, so the repeated calls from onProgressChanged
	 * never stack dialogs. Cancelling the dialog closes the whole activity. show() is guarded
	 * because it can throw once the activity window is gone.
	 */
	private void showProgress() {
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(
					R.string.wait));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}

					});
			try {
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Clearing the reference makes the next showProgress build a fresh dialog; if dismiss throws,
	 * the old reference is kept.
	 */
	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {

			}

		}
	}

	/**
	 * Broadcasts success with the from_page value, opens the screen for that code and then always
	 * finishes, so any code not listed only broadcasts and closes. For example, 106 opens
	 * LicenseExtend.
	 */
	private void navigateFromPage() {
		Intent i = new Intent("com.tmmssuite.consumer.createaccount.success");
		i.putExtra("from_page", fromPage);
		sendBroadcast(i);
		if (fromPage == 103) {
			// When the license is CESSP and the key is over seat, nothing is extended and no
			// screen is opened; the activity just finishes.
			if (LicenseState.isCessp() && overSeat) {
				// CESSP user,new AK over seat
				Logger.debug(LOG_TAG,
						"CreateAccount -> CESSP and AK is overseat, show TRANSFER_LICENSE_POPUP");
			} else {
				jobManager.startExtendLicenseByAK(true, inputAk); // force to extend
				Toast toast = Toast.makeText(
						getApplicationContext(),
						getString(R.string.subscription_updated),
						Toast.LENGTH_LONG);
				toast.show();
				Intent i2 = new Intent();
				i2.setClass(this, TmmsSuiteComMainEntry.class);
				this.startActivity(i2);
				// The static flag is set after the main entry has been started.
				InputAKActivity.licenseExtended = true;
			}
		} else if (fromPage == 108) {
			Intent i2 = new Intent(this, TmmsSuiteComMainEntry.class);
			this.startActivity(i2);
		} else if (fromPage == 106) {
			Intent i2 = new Intent();
			i2.setClass(this, LicenseExtend.class);
			this.startActivity(i2);
		} else if (fromPage == 104) {
			Intent i2 = new Intent(this, TmmsSuiteComMainEntry.class);
			i2.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			i2.putExtra("from_page", 104);
			this.startActivity(i2);
			// This runs about 500 ms later, after this activity has already called finish. It
			// passes this activity's productID and productType extras to whatever main entry
			// instance is current; if there is none, it only logs.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (TmmsSuiteComMainEntry.getCurrentEntry() != null) {
						TmmsSuiteComMainEntry.getCurrentEntry().launchPurchase(
								CreateAccount.this.getIntent()
										.getStringExtra("productID"),
								CreateAccount.this.getIntent()
										.getStringExtra("productType"));
					} else {
						Logger.debug(LOG_TAG, "MainUI instance is null");
					}

				}
			}, 500);
		} else if (fromPage == 102) {
			// A second success broadcast, this time without the from_page extra.
			sendBroadcast(new Intent(
					"com.tmmssuite.consumer.createaccount.success"));
			Intent i2 = new Intent();
			i2.setClass(this, LostDeviceProtectionActivity.class);
			startActivity(i2);
			// The 102, 101, 105 and 114 branches each refresh feature settings after starting
			// their screen.
			notifyFlowDone();
		} else if (fromPage == 101) {
			Intent i2 = new Intent(this, ParentalControlsActivity.class);
			startActivity(i2);
			notifyFlowDone();
		} else if (fromPage == 105) {
			sendBroadcast(new Intent(
					"com.tmmssuite.consumer.createaccount.success"));
			Intent i2 = new Intent(this, SettingsActivity.class);
			startActivity(i2);
			notifyFlowDone();
		} else if (fromPage == 107) {
			// EULA acceptance is recorded first. The key entry screen opens only when the app is
			// unlicensed and either the region is 1 or the device language is "ja".
			PreferenceHelper.getInstance(this).setEulaAccepted(true);
			if (!LicenseState.isLicensed()) {
				Locale defaultLocale = Locale.getDefault();
				String strLanguage = defaultLocale.getLanguage();
				if (ProductConfig.getRegion() == 1
						|| strLanguage.equals("ja")) {
					Intent i2 = new Intent();
					i2.setClass(this, InputAKActivity.class);
					this.startActivity(i2);
				}
			}
		} else if (fromPage == 114) {
			startActivity(new Intent(this, UninstallProtectionActivity.class));
			notifyFlowDone();
		}
		this.finish();
	}

	private void notifyFlowDone() {
		FeatureSettings.update(this);
	}

	@Override
	public void onBackPressed() {
		// Finishes an active click-tracking session, or resets the tracker if none is active,
		// before the default back handling.
		if (ClickTracker.isTracking()) {
			ClickTracker.finishTracking(getApplicationContext());
		} else {
			ClickTracker.resetTracking();
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true, false);
		setContentView(R.layout.create_account);

		// -1 marks a launch without a from_page value.
		fromPage = getIntent().getIntExtra("from_page", -1);
		inputAk = getIntent().getStringExtra("input_ak");
		overSeat = getIntent().getBooleanExtra("isOverSeat", false);
		Logger.debug(
				LOG_TAG,
				String.format(
						"mFromPage is %s, input AK is %s, AKOverSeat is %b",
						fromPage, inputAk, overSeat));

		getSupportActionBar().setTitle(getString(R.string.create_account));

		jobManager = NetworkJobManager.getInstance(this);
		String guid = ViewFinder.getGuid(getApplicationContext());
		// Without a guid the page is never loaded and the timer is never started.
		if (guid == null) {
			Logger.error(LOG_TAG, "can not get guid");
			finish();
		} else {
			// Records step 'f'; the bridge later records step 'g' when the page reports code "04"
			// with action "1".
			ClickTracker.trackStep('f');
			String localeInfo = LocaleMapper.formatLocale(getResources().getConfiguration().locale.toString(), "");
			String model = android.os.Build.MODEL;

			WebView webView = (WebView) findViewById(R.id.browser);
			webView.setWebChromeClient(new ProgressWebChromeClient());
			webView.getSettings().setJavaScriptEnabled(true);
			// The page's script must call methods under exactly this name.
			webView.addJavascriptInterface(new AccountJsBridge(), "TMMSCallbackObj");

			ActivityHelper.configureWebView(webView);
			// Any finished page load cancels the timeout, and later navigations do not restart it.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					hideProgress();
					cancelTimeout();
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					Logger.debug(LOG_TAG, "onReceivedError:" + errorCode
							+ " ,description:" + description);
					hideProgress();
					cancelTimeout();
					Intent errorIntent = new Intent("com.tmmssuite.consumer.createaccount.net.error");
					errorIntent.addCategory(getPackageName());
					sendBroadcast(errorIntent);
					finish();
				}
			});
			Logger.debug(LOG_TAG, "model:" + model);
			String encodedStr = null;
			try {
				// Encoding keeps spaces and symbols in the model name from breaking the query
				// string; if encoding fails, the raw model is used.
				encodedStr = URLEncoder.encode(model, "utf-8");
				Logger.debug(LOG_TAG, "encode model:" + encodedStr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Started before loadUrl so that the whole load is covered.
			startTimeout();

			String googleAccount = "";
			// Prefills the first Google account found; the parameter stays empty when the device
			// has none.
			if (DeviceUtil2.hasGoogleAccount(this)) {
				Account accounts[] = DeviceUtil2.getGoogleAccounts(this);
				googleAccount = accounts[0].name;
			}
			// The URL is concatenated from resource strings and values in a fixed order: SN, PID,
			// VID, UID (the guid), locale, model, app version, flag, platform and version, then
			// the Google prefill.
			String url = this.getString(R.string.url_protocol_https)
					+ this.getString(R.string.url_host_enterAK)
					+ this.getString(R.string.url_path_create_account)
					+ this.getString(R.string.url_parameter_SN)
					+ this.getString(R.string.url_parameter_SN_value)
					+ this.getString(R.string.url_parameter_PID)
					+ jobManager.pid()
					+ this.getString(R.string.url_parameter_VID)
					+ Tracker.getVid(this)
					+ this.getString(R.string.url_parameter_UID)
					+ guid
					+ this.getString(R.string.url_parameter_LOCALE)
					+ localeInfo
					+ this.getString(R.string.url_parameter_MODEL)
					+ (encodedStr != null ? encodedStr : model)
					+ this.getString(R.string.url_parameter_APPVER)
					+ AppInfo.getVersion()
					+ this.getString(R.string.url_parameter_FLAG)
					+ this.getString(R.string.url_parameter_FLAG_value)
					+ "&Platform=" + ActivityHelper.getPlatform() + "&PlatformVer="
					+ ActivityHelper.getPlatformVersion()
					+ this.getString(R.string.url_parameter_prefill_Google)
					+ googleAccount;

			Logger.debug(LOG_TAG, "start create account page");
			webView.loadUrl(url);
			showProgress();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer so it cannot broadcast an error or call finish after destruction.
		cancelTimeout();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button applies the same tracking logic as back, then closes; every item reports
		// itself as handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			if (ClickTracker.isTracking()) {
				ClickTracker.finishTracking(getApplicationContext());
			} else {
				ClickTracker.resetTracking();
			}
			finish();
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * The page's JavaScript calls these methods by name through the bridge.
	 */
	class AccountJsBridge {
		@JavascriptInterface
		public void AccountInfoCallback2(String deviceID, String logonName2,
				String loginId, String passWord, String superKey,
				String licenseValue1, String licenseValue2,
				String licenseValue3, String responseAction,
				String additionalData) {
			Logger.debug(LOG_TAG, "create account additional data " + additionalData);

			// An empty password or super key is only logged; both values are still stored below.
			if (passWord == null || passWord.length() == 0) {
				Logger.error(LOG_TAG, "get password wrong");
			}
			if (superKey == null || superKey.length() == 0) {
				Logger.error(LOG_TAG, "get SuperKey wrong");
			}

			// The license information is built with "0" as its first value plus the three license
			// values from the page.
			NetworkJobManager.LicenseInformation licenseInfo = new NetworkJobManager.LicenseInformation("0",
					licenseValue1, licenseValue2, licenseValue3);

			jobManager.setLicenseInfo(licenseInfo);
			jobManager.setLoginInfo(deviceID, logonName2, passWord);
			jobManager.setFinishRegister(true);
			jobManager.setAccount(loginId);
			jobManager.setSuperKey(superKey);
			try {
				// If additionalData cannot be parsed, the transferable, PID/VID and premium
				// updates are skipped, but the credentials above and the app settings below are
				// still saved.
				ProtocolJsonParser.AdditionalDataResponse response = ProtocolJsonParser.fillParameters(
						ProtocolJsonParser.AdditionalDataResponse.class, additionalData, null);
				jobManager.setIsTranserable(response.IsTransferable);
				String pid = response.UpdatedPID;
				String vid = response.UpdatedVID;
				final String mPid = jobManager.pid();
				final String mVid = Tracker.getVid(getApplicationContext());
				// The identifier update runs only when the page-supplied PID or VID differs from
				// the current one.
				if (ServiceUtil.pidOrVidChange(mPid, mVid, pid, vid)) {
					ServiceUtil.onPidOrVidChange(pid, vid, jobManager, getApplicationContext(),
							ServiceUtil.pidChange(mPid, pid));
				}

				jobManager.setHaveLDPPremiumService(response.PremiumService);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Settings are initialised before the login id and password are written.
			AppSettings.init(getApplicationContext());
			AppSettings.setLoginId(loginId);
			AppSettings.setPassword(passWord);

			// Only response action "2" signals login success and leaves the page; for any other
			// action the data is stored and the page stays open.
			if (responseAction.equals("2")) {
				CreateAccount activity = CreateAccount.this;
				sendBroadcast(new Intent("com.tmmssuite.consumer.login.success"));
				ClickTracker.reportSuccess(getApplicationContext(), null);
				if (fromPage == -1) {
					Intent intent = new Intent(activity, TrackedLauncher.class);
					intent.putExtra("Trigger", 1);
					intent.putExtra("FIND_SEAT_KEY", false);
					startActivity(intent);
					finish();
				} else {
					navigateFromPage();
				}
			}
		}

		@JavascriptInterface
		public void ResponseCallback(String responseCode, String action,
				String additionalData) {
			Logger.debug(LOG_TAG, "ResponseCode=" + responseCode + ", Action="
					+ action);
			if (!TextUtils.isEmpty(additionalData)) {
				Logger.debug(LOG_TAG, "AdditionalData=" + additionalData);
			} else {
				Logger.debug(LOG_TAG, "AdditionalData=empty");
			}

			if ("03".equals(responseCode)) {

				String errorCode = null;
				if (!TextUtils.isEmpty(additionalData)) {
					try {
						JSONObject joData = new JSONObject(additionalData);
						errorCode = joData.getString("ErrorCode");
					} catch (JSONException e) {
						Logger.error(LOG_TAG, "Fail to parse ErrorCode in " + additionalData);
					}
				}
				ClickTracker.reportFailure(getApplicationContext(), ClickTracker.getFailureReason(errorCode));
			} else if ("04".equals(responseCode)) {
				if ("1".equals(action)) {
					ClickTracker.trackStep('g');
				} else if ("2".equals(action)) {
					ClickTracker.reportSuccess(getApplicationContext(), null);
					finish();
				}
			} else if ("02".equals(responseCode)) {
				if ("1".equals(action)) {
					// Keeps the value of the first comma-separated field: {"Id":"abc","x":1}
					// splits to {"Id":"abc", then to {"Id" and "abc", and stripJsonChars turns
					// that into abc for the login screen.
					if (additionalData != null && additionalData.length() > 0) {
						String[] idInfo = additionalData.split(",")[0]
								.split(":");
						Logger.debug(
								LOG_TAG,
								"call back, ResponseCode:" + responseCode
										+ " ,Action:" + action + " ,data:"
										+ (idInfo == null ? "null" : idInfo));

						if (idInfo != null) {
							Login.hasPendingText = true;
							Login.pendingText = stripJsonChars(idInfo[1]);
						}
					}
				}
				ClickTracker.resetTracking();
				finish();
			}
		}
	}

	/**
	 * Only onProgressChanged adds behaviour; the other overrides just delegate to the superclass.
	 */
	private class ProgressWebChromeClient extends WebChromeClient {
		@Override
		public void onCloseWindow(WebView window) {

			super.onCloseWindow(window);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Keeps a single dialog visible through progress updates and hides it when progress
			// reaches 100.
			showProgress();
			if (newProgress == 100) {
				hideProgress();
			}

			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onRequestFocus(WebView view) {
			super.onRequestFocus(view);
		}
	};
}
