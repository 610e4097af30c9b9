/*
 * Runs a Facebook privacy scan in two WebViews. On resume it checks connectivity and clears
 * cookies, then loads the mobile Facebook login page in the visible `browser` view. It watches
 * page URLs and a JavaScript bridge to detect a finished login and to store the account name in
 * shared preferences. `settings()` then launches `FacebookScanController` on the separate
 * `mWebView`, and scan events come back through `mHandler` until message 3 opens
 * `PrivacyScanActivity` with the result bundle. `mScanState` records how far the flow got, so a
 * connectivity-recovery broadcast restarts at the right step. Errors, back presses and a local
 * cancel broadcast all end by finishing the activity.
 */
package com.pelsavio.socialprivacyscanner;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.facebook.Settings;
import com.pelsavio.socialprivacyscanner.facebook.FacebookScanController;
import com.pelsavio.socialprivacyscanner.facebook.JScriptNotifyHandler;
import com.pelsavio.socialprivacyscanner.facebook.WebViewManager;
import com.pelsavio.socialprivacyscanner.ui.PrivacyScanActivity;
import com.pelsavio.socialprivacyscanner.update.UpdateManager;
import com.pelsavio.socialprivacyscanner.util.SharedPreferenceControl;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.uicomponent.dialog.AlertDialogBuilder;

import java.io.IOException;
import java.util.Locale;

public class MainActivity extends TrackedActivity {

  /**
   * URLs matched against WebView loads in `CheckURL` and `onPageFinished`; each is compared by
   * exact equality, prefix or substring there, so changing the scheme or query part changes which
   * branch fires.
   */
  private static final String FB_URL_LOG_IN_HTTPS = "https://m.facebook.com/";
  private static final String FB_M_URL_LOGGED_IN_HTTP = "http://m.facebook.com/?_rdr";
  /**
   * The page `loginFB` opens; `CheckURL` deliberately ignores it, and when it finishes
   * `onPageFinished` clears `mShouldLoad`.
   */
  private static final String FB_M_URL_LOGGED_IN_HTTPS = "https://m.facebook.com/login.php";

  private static final String FB_M_URL_ACCOUNT = "https://m.facebook.com/settings/email/";
  private static final String FB_M_URL_PHONE_ACCOUNT = "https://m.facebook.com/settings/sms/";
  private static final String FB_M_URL_LOGIN_HTTPS = "https://m.facebook.com/?refsrc";
  private static final String FB_M_URL_LOGIN_HTTP = "http://m.facebook.com/?refsrc";
  private static final String FB_M_URL_HOMEPAGE2 = "http://m.facebook.com/home.php?refsrc";
  private static final String FB_M_URL_DOWNLOAD = "http://m.facebook.com/download.php";
  private static final String FB_M_URL_HOMEPAGE3 = "http://m.facebook.com/home.php";
  private static final String FB_M_URL_HOMEPAGE_HTTPS = "https://m.facebook.com/home.php";
  private static final String FB_M_URL_HR = "http://h.facebook.com/hr/";
  private static final String FB_M_URL_SAVE_DEVICE = "https://m.facebook.com/login/save-device/";
  private static final String FB_URL_HOMEPAGE_DEFAULT = "http://www.facebook.com/";
  private static final String FB_URL_HOMEPAGE_WELCOME = "http://www.facebook.com/?sk=welcome";
  private static final String FB_URL_HOMEPAGE_WELCOME_HTTPS = "https://www.facebook.com/?sk=welcome";
  /**
   * Local broadcast (through `LocalBroadcastManager`) that clears the stored account and finishes
   * this activity.
   */
  public static final String ACTION_CANCEL_SCAN = "action_cancel_scan";
  /**
   * Sent as a normal broadcast by `NoNetworkActivity` once a connected network appears; handled by
   * `mNetworkRecoveryReceiver`.
   */
  public static final String CONNECTIVITY_ACTION = "com.pelsavio.network.action.connectivity";

  FacebookScanController fbScanController;
  AsyncTask<Void, Void, Void> mAUTask;

  /**
   * INIT until `settings()` runs, PRIVACY once the privacy scan is launched, SCAN once its first
   * page finishes; `goPrivacyResultPage` resets it to INIT.
   */
  enum ScanState { INIT, PRIVACY, SCAN };
  ScanState mScanState = ScanState.INIT;

  Button btnLogin = null;
  /**
   * `mWebView` runs the scan and comes from `WebViewControl`; `browser` is the on-screen login
   * view from the layout.
   */
  public WebView mWebView = null;
  public WebView browser = null;
  /**
   * Cleared once the root or login page finishes loading, so later `onResume` calls skip setup,
   * which would otherwise wipe cookies and restart login.
   */
  private boolean mShouldLoad = true;
  /**
   * Set by a back press on the activity or the progress dialog; `settings()` refuses to start a
   * scan once it is true.
   */
  private boolean mCancel = false;
  /**
   * Set on any load error and never reset in this class, so after one error `settings()` does
   * nothing for the rest of this instance.
   */
  private boolean bNetworkErrorOccurred = false;
  /**
   * Volatile because `onPageStarted` writes it on the UI thread while `JsObject` methods read it
   * on the WebView's JavaScript thread.
   */
  private volatile String mPageUrl = null;

  private ProgressDialog mProgressDialog;

  /**
   * Static flag, true between `onCreate` and `onDestroy`; together with `isFinishing()` it gates
   * dialogs and `finish()` calls.
   */
  private static boolean isRunning = false;
  private LocalBroadcastManager mLbm;

  /**
   * Handler to handle notifications from facebook javascript
   */
  Handler mHandler = new Handler() {
    // Message 2 only logs the key "updatesetting". Message 3 broadcasts "dismiss" and hands the
    // result bundle on. Message 4 comes from `JsObject.notifyLoggedIn`.
    @Override
    public void handleMessage(Message msg) {
      Logger.debug("msg id: " + msg.what);

      switch (msg.what) {
        case 2:
          // Setting has been updated
          String new_state = msg.getData().getString("updatesetting");
          Logger.info("setting has updated: " + new_state);
          break;
        case 3:
          // Privacy review is finished
          Intent anotherIntent = new Intent(Intent.ACTION_MAIN).putExtra("message", "dismiss");
          sendBroadcast(anotherIntent);
          Bundle bundle = msg.getData();
          dismissProgressDialog();
          goPrivacyResultPage(bundle);
          break;
        case 4:
          // Login notified by the page
          browser.setVisibility(View.GONE);
          settings(true);
          getSupportActionBar().show();
          break;
        default:
          break;
      }
    }
  };

  /**
   * onCreate
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // WebView setup is left to `onResume`; here the update files are installed, the cancel
    // receiver is registered, and the user is redirected if offline.
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_main);
    isRunning = true;

    initFBScanner();

    final IntentFilter lbIntentFilter = new IntentFilter();
    lbIntentFilter.addAction(ACTION_CANCEL_SCAN);
    mLbm = LocalBroadcastManager.getInstance(this);
    mLbm.registerReceiver(mCancelScanReceiver,
        lbIntentFilter);

    // The activity is not finished, so when `NoNetworkActivity` closes, `onResume` runs again with
    // `mShouldLoad` still true and performs the full setup.
    if (!checkNetworkStatus()) {
      Logger.debug("no network on MainActivity");
      Intent in = new Intent(this, NoNetworkActivity.class);
      startActivity(in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
  }

  @Override
  public void onDestroy() {
    // Broadcasting "dismiss" lets any screen that shows scan progress close along with this one.
    isRunning = false;
    if (mAUTask != null)
      mAUTask.cancel(true);
    Intent anotherIntent = new Intent(Intent.ACTION_MAIN).putExtra("message", "dismiss");
    sendBroadcast(anotherIntent);

    // Unregistering the network receiver throws if `onResume` never registered it (offline at
    // resume); the empty catch absorbs that.
    try {
      unregisterReceiver(mNetworkRecoveryReceiver);
      mLbm.unregisterReceiver(mCancelScanReceiver);
    } catch (Exception e) {
    }
    super.onDestroy();
  }

  /**
   * onPause
   */
  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * Only registered from `onResume` after the login view exists. In INIT state it reloads login;
   * in PRIVACY or SCAN it reruns `settings(false)` without the progress screen.
   */
  private BroadcastReceiver mNetworkRecoveryReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, Intent intent) {
      String action = intent.getAction();

      if (CONNECTIVITY_ACTION.equals(action)) {
        Logger.info("receive recovery action: " + mScanState);
        switch(mScanState) {
          case INIT:
            loginFB();
            break;
          case PRIVACY:
          case SCAN:
            settings(false);
            break;
        }
      }

    }
  };

  /**
   * A matching non-empty action wipes the saved account before finishing, so the next run starts
   * logged out.
   */
  private BroadcastReceiver mCancelScanReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, Intent intent) {
      final String action = intent.getAction();
      Logger.debug("receive broadcast " + action);

      if (!TextUtils.isEmpty(action)) {
        if (action.equals(ACTION_CANCEL_SCAN)) {
          clearLoginInfo();
          finish();
        }
      }
    }
  };
  /**
   * An `IOException` is only printed; the activity continues with whatever files are already
   * installed.
   */
  private void initFBScanner() {
    try {
      Logger.debug("init update manager");
      // Install non-loaded files (if any)
      UpdateManager.installFiles(this);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  /**
   * Go to login Facebook website
   */
  private void loginFB() {
    Logger.info("flow - go login");
    getSupportActionBar().hide();
    browser.loadUrl(FB_M_URL_LOGGED_IN_HTTPS);
    browser.setVisibility(View.VISIBLE);
  }
  /**
   * onResume
   */
  @Override
  public void onResume() {
    // The setup order matters. The receiver and login view come first, then the scan WebView and
    // controller bound to `mHandler`, then the JS notify callback, and only then the login page.
    // This way, any login signal that reaches `settings()` already finds `fbScanController`.
    super.onResume();
    Logger.info("Resume FPSA");
    if (!mShouldLoad)
      return;

    // Reports an app install event through the Facebook SDK using the app id resource.
    Settings.publishInstallAsync(getApplicationContext(), getString(R.string.facebook_id));
    if (!checkNetworkStatus()) {
      // Network is not ready now
      Logger.info("Resume - no network");
      Intent in = new Intent(this, NoNetworkActivity.class);
      startActivity(in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    } else {
      registerReceiver(mNetworkRecoveryReceiver, new IntentFilter(CONNECTIVITY_ACTION));
      // Setup Login web view
      setupLoginWV();
      mWebView = WebViewControl.getWebViewService(this);
      fbScanController = new FacebookScanController(this, mWebView, mHandler);
      JScriptNotifyHandler.setCallbackHandler(mHandler);
      loginFB();
    }
  }

  private boolean activityExist() {
    return isRunning && !isFinishing();
  }

  private static boolean isFacebookHttpsPage(String url) {
    if (url == null)
      return false;
    Uri uri = Uri.parse(url);
    String host = uri.getHost();
    if (!"https".equalsIgnoreCase(uri.getScheme()) || host == null)
      return false;
    // `Locale.US` keeps lowercasing independent of the device language, such as Turkish dotted and
    // dotless i.
    host = host.toLowerCase(Locale.US);
    return host.equals("facebook.com") || host.endsWith(".facebook.com");
  }

  /**
   * Show FB website and get all login information
   */
  @SuppressLint("SetJavaScriptEnabled")
  private void setupLoginWV() {
    // Script source injected by `loadJsLib` after the root and account pages finish.
    final String jsLib = WebViewManager.GetJsLib();

    browser = (WebView) findViewById(R.id.store_webviw);
    WebSettings webSetting = browser.getSettings();
    webSetting.setUseWideViewPort(true);
    webSetting.setLoadWithOverviewMode(false);
    webSetting.setJavaScriptEnabled(true);
    ActivityHelper.setupWebView(browser);

    // Remove existing cookies
    CookieManager cookieManager = CookieManager.getInstance();
    // Removing all cookies makes every setup start from a logged-out Facebook session.
    cookieManager.removeAllCookie();
    cookieManager.setAcceptCookie(true);
    CookieSyncManager.createInstance(this);
    CookieSyncManager.getInstance().sync();

    // Interface exposed to the page's javascript as "fpsa_js"
    class JsObject {
      @JavascriptInterface
      public void notifyLoggedIn() {
        if (!isFacebookHttpsPage(mPageUrl))
          return;
        Logger.info("notifyLoggedIn");
        mHandler.sendEmptyMessage(4);
      }

      @JavascriptInterface
      public void notifyLoginAccount(String acc) {
        if (!isFacebookHttpsPage(mPageUrl))
          return;
        Logger.info("notifyLoginAccount: " + acc);
        // A null or empty account is ignored, so it never overwrites an account already stored.
        if (!TextUtils.isEmpty(acc))
          SharedPreferenceControl.putString(
              "logingAcc", acc);
      }
    }
    browser.addJavascriptInterface(new JsObject(), "fpsa_js");
    // Get focus for edit text
    browser.requestFocus(View.FOCUS_DOWN);
    // Refocusing on tap keeps the soft keyboard attached to the page's input fields; returning
    // false lets the WebView still handle the touch.
    browser.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_UP:
            if (!v.hasFocus()) {
              v.requestFocus();
            }
            break;
        }
        return false;
      }
    });
    // Page redirections needs to be handled
    browser.setWebViewClient(new WebViewClient() {

      private void CheckURL(String url) {
        Logger.debug("CheckURL= " + url );
        // Detecting manual login has succeeded
        if (url.indexOf("add_friend.php") != -1) {
          BackToFPSA();
        } else if (url.indexOf("home.php?refsrc") != -1) {
          BackToFPSA();
        } else if (url.indexOf("home.php?_dmr") != -1) {
          BackToFPSA();
        } else if (url.equals(FB_M_URL_LOGGED_IN_HTTP)) {
          // Do nothing
        } else if (url.equals(FB_M_URL_LOGGED_IN_HTTPS)) {
          // Do nothing

        } else if (url.startsWith(FB_M_URL_HOMEPAGE2) ||
            url.startsWith(FB_M_URL_DOWNLOAD) ||
            url.startsWith(FB_M_URL_HOMEPAGE3) ||
            url.equals(FB_URL_HOMEPAGE_DEFAULT) ||
            url.equals(FB_URL_HOMEPAGE_WELCOME_HTTPS) ||
            url.equals(FB_URL_HOMEPAGE_WELCOME) ||
            url.startsWith(FB_M_URL_HOMEPAGE_HTTPS) ||
            url.startsWith(FB_M_URL_HR)) {
          Logger.info("manual login sucess");
          BackToFPSA();
        }
      }

      // Without a stored account it opens the email settings page. `onPageFinished` then runs
      // `GetAccount()` there and returns to the root page, where the account check runs again.
      // With an account it hides the login view and starts the scan.
      private void BackToFPSA() {
        String curAcc = SharedPreferenceControl.getString("logingAcc", null);
        if (TextUtils.isEmpty(curAcc)) {
          browser.loadUrl(FB_M_URL_ACCOUNT);
        } else {
          settings(true);	// Auto scan
          browser.setVisibility(View.GONE);
          getSupportActionBar().show();
        }
      }

      // Variant used when the root page finishes: it fetches the account from the SMS settings
      // page instead of the email one.
      private void BackToFPSAPhoneAccount() {
        //Handle the account
        String curAcc = SharedPreferenceControl.getString(
            "logingAcc", null);
        if (TextUtils.isEmpty(curAcc)) {
          browser.loadUrl(FB_M_URL_PHONE_ACCOUNT);
        } else {
          settings(true); // Auto scan
          browser.setVisibility(View.GONE);
          getSupportActionBar().show();
        }
      }

      // API 19 and later use `evaluateJavascript`; older versions pass the same `jsLib` string to
      // `loadUrl`, so it must work in both forms.
      private void loadJsLib() {
        if (Build.VERSION.SDK_INT >= 19) {
            browser.evaluateJavascript(jsLib, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Logger.info("onReceiveValue value=" + s);
                }
            });
        } else
            browser.loadUrl(jsLib);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        Logger.debug("OnPageFinished - " + url);
        dismissProgressDialog();

        if (url.equals(FB_URL_LOG_IN_HTTPS)) {
          Logger.debug("check if already signed in");
          loadJsLib();
          BackToFPSAPhoneAccount();
          // From here on, resuming the activity no longer wipes cookies or reloads login.
          mShouldLoad = false;
        } else if (url.contains(FB_M_URL_PHONE_ACCOUNT)) {
          // "Get Phone Account" page loaded
          Logger.debug("phone account page loaded");
          // Inject JS library to webview
          loadJsLib();
          // The script call is issued before navigating away, so it runs against the settings page
          // that just finished.
          browser.loadUrl(("javascript:GetPhoneAccount()"));
          browser.loadUrl(FB_URL_LOG_IN_HTTPS);
        } else if (url.contains(FB_M_URL_ACCOUNT)) {
          // "Get Login Account" page loaded
          Logger.debug("account page loaded");
          // Inject JS library to webview
          loadJsLib();
          browser.loadUrl(("javascript:GetAccount()"));
          browser.loadUrl(FB_URL_LOG_IN_HTTPS);
        } else if (url.equals(FB_M_URL_LOGGED_IN_HTTPS)) {
          // "Log-in" page loaded
          mShouldLoad = false;
        } else if (url.startsWith(FB_M_URL_SAVE_DEVICE)) {
          // Save device page
          browser.loadUrl(FB_M_URL_ACCOUNT);
        }
      }

      // `mPageUrl` is set before `CheckURL` and before any bridge call from the new page, so the
      // bridge checks the page being loaded.
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.debug("onPageStarted - " + url);
        mPageUrl = url;
        // Once login succeeds the view is GONE, so later redirects do not pop up the loading
        // dialog.
        if (browser.getVisibility() != View.GONE)
          showProgressDialog(getString(R.string.wv_loading));
        CheckURL(url);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug("shouldOverrideUrlLoading - " + url);
        // Only logs; the default returns false, so every link loads inside this WebView.
        return super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description,
                                  String failingUrl) {
        // Connectivity is checked when the error happens, to pick the offline dialog or the
        // generic one.
        bNetworkErrorOccurred = true;
        if (!checkNetworkStatus()) {
          showNetworkErrorDialog();
        } else {
          showErrorDialog();
        }
      }
    });
  }

  /**
   * Storing "" rather than removing the key works because every reader tests with
   * `TextUtils.isEmpty`.
   */
  private void clearLoginInfo() {
    // Clear the saved user login ID
    SharedPreferenceControl.putBoolean("loggedIn", false);
    SharedPreferenceControl.putString("logingAcc", "");
  }

  /**
   * Check network status.
   *
   */
  private boolean checkNetworkStatus() {
    final ConnectivityManager connMgr =
        (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
    // `getActiveNetworkInfo()` returns null when no network is active, which counts as offline.
    final NetworkInfo info = connMgr.getActiveNetworkInfo();

    if (info == null || !info.isConnected())
      return false;
    return true;
  }

  /**
   * Go back welcome page after network error
   */
  private void goBackWelcomePage() {
    Intent in = new Intent();
    in.setClass(MainActivity.this, WelcomeActivity.class);
    // Both error dialogs pass `extraNoNetwork` = true, whichever error occurred.
    in.putExtra(WelcomeActivity.extraNoNetwork, true);
    startActivity(in);
  }

  /**
   * If network is error, show an alert.
   */
  private void showErrorDialog() {

    // Make sure current activity exists
    if (!activityExist())
      return;
    // Not cancelable, so only OK closes it. OK sets result 1, broadcasts "dismiss", opens
    // `WelcomeActivity` and finishes if the activity is still alive. The `activityExist` guard
    // avoids showing a dialog on a finishing window.
    AlertDialogBuilder alertDialog = new AlertDialogBuilder(this);
    alertDialog.setCancelable(false)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(getString(R.string.errorMsgDialogTitle))
        .setMessage(getString(R.string.errorMsgDialogMsg))
        .setPositiveButton(getString(R.string.ok),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                setResult(1);
                Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("message", "dismiss");
                sendBroadcast(intent);
                goBackWelcomePage();
                dialog.dismiss();
                if (activityExist())
                  finish();
              }
            }).show();
  }

  /**
   * Show an alert if no network
   */
  private void showNetworkErrorDialog() {

    // Make sure current activity exists
    if (!activityExist())
      return;
    // Same OK flow as `showErrorDialog`, with the no-network text and no icon.
    AlertDialogBuilder alertDialog = new AlertDialogBuilder(this);
    alertDialog.setCancelable(false)
        .setTitle(getString(R.string.no_network_title))
        .setMessage(getString(R.string.no_network_content))
        .setPositiveButton(getString(R.string.ok),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                setResult(1);
                Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("message", "dismiss");
                sendBroadcast(intent);
                goBackWelcomePage();
                dialog.dismiss();
                if (activityExist())
                  finish();
              }
            }).show();
  }

  /**
   * Go Activity to show scan results
   */
  private void goPrivacyResultPage(Bundle bundle) {
    Logger.debug("goPrivacyResultPage");
    // With no stored account the scan result is dropped and the activity stays open.
    String curAcc = SharedPreferenceControl.getString("logingAcc");

    if (!TextUtils.isEmpty(curAcc)) {
      mScanState = ScanState.INIT;
      setResult(1);
      // "finishAll" asks other activities listening for this action to close before the result
      // screen starts.
      sendBroadcast(new Intent("android.intent.action.FINISH")
          .putExtra("action", "finishAll"));
      Intent in = new Intent();
      in.setClass(getApplicationContext(), PrivacyScanActivity.class);
      in.putExtra("bundle", bundle);
      startActivity(in);
      // Blanking both WebViews stops the Facebook pages and their scripts before the activity
      // finishes.
      browser.loadUrl("about:blank");
      mWebView.loadUrl("about:blank");
      if (activityExist())
        finish();
    }
  }

  @Override
  public void onBackPressed() {
    Logger.debug("mainActivity: onBackPressed()");
    sendBroadcast(new Intent("android.intent.action.FINISH")
        .putExtra("action", "onlyFinishLicense"));
    // `mCancel` blocks any `settings()` call that a pending page load or handler message would
    // still make.
    mCancel = true;
    finish();
    super.onBackPressed();
  }

  /**
   * Reached from `mHandler`, `BackToFPSA` and the recovery receiver, all after `onResume` has
   * created `fbScanController`. The Privacy scan's first finished page moves the state to SCAN and
   * broadcasts "privacy". Its errors are handled like login errors.
   */
  private void settings(boolean toShowLoginProgress) {
    Logger.info("flow - setting page");

    if (mCancel) {
      Logger.debug("already cancelled");
      return;
    }

    if (!bNetworkErrorOccurred) {
      mScanState = ScanState.PRIVACY;
      if (toShowLoginProgress) {
        // `CLEAR_TOP` reuses an existing `LoginProgressActivity` rather than stacking a second
        // one.
        Intent progress = new Intent(this, LoginProgressActivity.class);
        startActivity(progress.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
      }
      // Redirect to privacy review page
      sendBroadcast(new Intent(Intent.ACTION_MAIN)
          .putExtra("message", "fetching_settings"));
      fbScanController
          .getBuilder()
          .setState(fbScanController.new Privacy())
          .addPageFinishedListener(
              new FacebookScanController.PageFinishedListener() {

                @Override
                public void onPageFinished(String url) {
                  Logger.info("flow - trigger scan");
                  mScanState = ScanState.SCAN;
                  Intent i = new Intent(Intent.ACTION_MAIN).putExtra(
                      "message", "privacy");
                  sendBroadcast(i);
                }
              })
          .addReceivedErrorListener(
              new FacebookScanController.ReceivedErrorListener() {

                @Override
                public void onReceivedError(int errorCode,
                                            String description, String failingUrl) {
                  Logger.info("onReceivedError...");
                  bNetworkErrorOccurred = true;
                  if (!checkNetworkStatus()) {
                    showNetworkErrorDialog();
                  } else {
                    showErrorDialog();
                  }
                }
              })
          .launch();
    }
  }

  private void showProgressDialog(String message) {
    try {
      if (mProgressDialog == null) {
        // One dialog is reused, so the message set on first creation stays for later calls. It
        // cannot be cancelled, but Back stops and clears the scan WebView, cancels the
        // controller's current state, clears the login, and returns to `WelcomeActivity`.
        mProgressDialog = new ProgressDialog(MainActivity.this) {
          @Override
          public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
              Logger.debug("mProgressDialog onKeyDown KEYCODE_BACK");
              if (mWebView != null) {
                mWebView.stopLoading();
                mWebView.clearFormData();
                mWebView.clearHistory();
                mWebView.clearCache(true);
              }

              WebViewManager state;
              if ((state = fbScanController.getState()) != null)
                state.cancel();

              dismiss();
              clearLoginInfo();
              mCancel = true;
              Intent in = new Intent();
              in.setClass(MainActivity.this, WelcomeActivity.class);
              in.putExtra(WelcomeActivity.extraNoNetwork, true);
              startActivity(in);
              finish();
            }
            return super.onKeyDown(keyCode, event);
          }
        };
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
      }
      mProgressDialog.show();
    } catch (Exception e) {
    }
  }

  private void dismissProgressDialog() {
    // Only dismisses a visible dialog; failures from a detached window are ignored.
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      try {
        mProgressDialog.dismiss();
      } catch (Exception e) {
      }
    }
  }

  @SuppressWarnings("unused")
  private void showUnsupportedAlertDialog() {
    if (!activityExist())
      return;
    try {
      // API 11 and later wrap the context in a Sherlock light dialog theme. Both branches finish
      // with result 1 when OK is pressed.
      if (android.os.Build.VERSION.SDK_INT >= 11) {
        new AlertDialogBuilder(new ContextThemeWrapper(
            MainActivity.this, com.facebook.android.R.style.Theme_Sherlock_Light_Dialog))
            .setCancelable(false)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setTitle(R.string.unsupport_dialog_title)
            .setMessage(R.string.unsupport_dialog_desc)
            .setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    setResult(1);
                    if (activityExist())
                      finish();
                  }
                }).show();
      } else {
        new AlertDialogBuilder(MainActivity.this)
            .setCancelable(false)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.unsupport_dialog_title)
            .setMessage(R.string.unsupport_dialog_desc)
            .setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    setResult(1);
                    if (activityExist())
                      finish();
                  }
                }).show();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
