/*
 * Runs a login to the mobile social site in a visible WebView and then hands off to a privacy scan
 * run by FacebookScanController in a second, hidden WebView. onResume builds the login WebView
 * (browser), takes the scan WebView from WebViewControl, binds the controller and
 * JScriptNotifyHandler to mHandler, and calls loginFB. The login client inspects every started and
 * finished URL; once a logged-in page is seen and an account is stored, settings() launches the
 * controller's Privacy state. Messages on mHandler, from the JsObject bridge and from the objects
 * given the handler, move the flow on, with message 3 opening the result screen. mScanState,
 * mCancel and bNetworkErrorOccurred are shared flags that gate each step.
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

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.socialprivacyscanner.facebook.FacebookScanController;
import com.pelsavio.socialprivacyscanner.facebook.JScriptNotifyHandler;
import com.pelsavio.socialprivacyscanner.facebook.WebViewManager;
import com.pelsavio.socialprivacyscanner.ui.PrivacyScanActivity;
import com.pelsavio.socialprivacyscanner.update.UpdateManager;
import com.pelsavio.socialprivacyscanner.util.SharedPreferenceControl;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.core.sys.AppLogger;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.uicomponent.CommonDialog;

import java.io.IOException;

/**
 * onCreate only installs files and registers the cancel receiver; the WebViews and controller are
 * created in onResume, and only while mShouldLoad is still true.
 */
public class FaceBookMainActivity extends TrackedActivity {

    /**
     * Action heard by mNetworkRecoveryReceiver, which onResume registers with the global
     * registerReceiver rather than the local broadcast manager.
     */
    public static final String CONNECTIVITY_ACTION = "com.pelsavio.network.action.connectivity";
    /**
     * CheckURL treats any URL starting with this, HOMEPAGE3, DOWNLOAD, HOMEPAGE_HTTPS or HR, or
     * equal to one of the www home or welcome URLs, as proof of a finished login.
     */
    private static final String FB_M_URL_HOMEPAGE2 = "http://m.facebook.com/home.php?refsrc";
    private static final String FB_M_URL_HOMEPAGE3 = "http://m.facebook.com/home.php";
    private static final String FB_M_URL_HOMEPAGE_HTTPS = "https://m.facebook.com/home.php";
    private static final String FB_M_URL_DOWNLOAD = "http://m.facebook.com/download.php";
    /**
     * Loaded when no login account is stored yet; onPageFinished runs GetAccount() on it and then
     * returns to FB_URL_LOG_IN_HTTPS.
     */
    private static final String FB_M_URL_ACCOUNT = "https://m.facebook.com/settings/email/";
    /**
     * Phone counterpart of FB_M_URL_ACCOUNT, reached from BackToFPSAPhoneAccount; finishing it
     * runs GetPhoneAccount().
     */
    private static final String FB_M_URL_PHONE_ACCOUNT = "https://m.facebook.com/settings/sms/";
    /**
     * Compared with equals in onPageFinished; finishing exactly this URL injects the JS library
     * and checks for a stored account.
     */
    private static final String FB_URL_LOG_IN_HTTPS = "https://m.facebook.com/";
    private static final String FB_M_URL_LOGIN_HTTP = "http://m.facebook.com/?refsrc";
    private static final String FB_M_URL_LOGIN_HTTPS = "https://m.facebook.com/?refsrc";
    /**
     * Matched exactly in CheckURL and deliberately ignored, so it never counts as a logged-in
     * page.
     */
    private static final String FB_M_URL_LOGGED_IN_HTTP = "http://m.facebook.com/?_rdr";
    /**
     * First URL loadFB opens; CheckURL skips it, and finishing it clears mShouldLoad.
     */
    private static final String FB_M_URL_LOGGED_IN_HTTPS = "https://m.facebook.com/login.php";

    /**
     * Finishing any page under this prefix sends the browser to the email account page to read the
     * account.
     */
    private static final String FB_M_URL_SAVE_DEVICE = "https://m.facebook.com/login/save-device/";
    /**
     * Page reached after a successful manual login.
     */
    private static final String FB_M_URL_HR = "http://h.facebook.com/hr/";
    private static final String FB_URL_HOMEPAGE_DEFAULT = "http://www.facebook.com/";
    private static final String FB_URL_HOMEPAGE_WELCOME = "http://www.facebook.com/?sk=welcome";
    private static final String FB_URL_HOMEPAGE_WELCOME_HTTPS = "https://www.facebook.com/?sk=welcome";
    /**
     * Static, so it is shared by every instance; set in onCreate and cleared in onDestroy, and
     * activityExist reads it before showing dialogs or finishing.
     */
    private static boolean isRunning = false;
    /**
     * Hidden scan WebView handed to FacebookScanController; blanked in goPrivacyResultPage and
     * stopped when the progress dialog gets Back.
     */
    public WebView mWebView = null;
    /**
     * Visible login WebView from the layout; shown by loginFB and set to GONE once the login is
     * confirmed.
     */
    public WebView browser = null;
    /**
     * INIT until settings() runs (PRIVACY), SCAN once the controller reports its page finished,
     * and back to INIT in goPrivacyResultPage; the recovery receiver branches on it.
     */
    ScanState mScanState = ScanState.INIT;//use to determin which state scan feature at.
    Button btnLogin = null;
    FacebookScanController fbScanController;
    AsyncTask<Void, Void, Void> mAUTask;
    private LocalBroadcastManager mLbm;
    /**
     * Cleared when the root page or the login page finishes, after which onResume no longer
     * rebuilds the WebViews or reloads the login.
     */
    private boolean mShouldLoad = true;
    private ProgressDialog mProgressDialog;
    /**
     * Set by Back on the activity or on the progress dialog; settings() then returns at once.
     */
    private boolean mCancel = false;
    /**
     * Set by any load error from either WebView; once true, settings() never launches the scan
     * again in this instance.
     */
    private boolean bNetworkErrorOccurred = false;
    /**
     * Written in onPageStarted and read by the JsObject methods, which the WebView calls on its
     * own thread, hence volatile; bridge calls are ignored unless the current page started with
     * https.
     */
    private volatile boolean mHttpsPageLoading = false;
    /**
     * Created with the no-argument constructor on the thread that builds the activity, so
     * handleMessage runs there and can touch views even when posted from the JavaScript bridge
     * thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppLogger.debug("msg id: " + msg.what);
            switch (msg.what) {
                // Only logs the "updatesetting" string from the message bundle.
                case 2: // setting updated

                    Bundle b = msg.getData();
                    String buf = b.getString("updatesetting");
                    AppLogger.info("setting has updated: " + buf);
                    break;

                // Posted by notifyLoggedIn: hides the login view, starts settings with the
                // progress screen and shows the action bar again.
                case 4: // logged in, facebook can be scanned
                    browser.setVisibility(View.GONE);
                    settings(true);
                    getSupportActionBar().show();
                    break;

                // The dismiss broadcast goes out first so progress UI listening on this action
                // closes before the result activity starts.
                case 3: // scan succeeded

                    //update result
                    Intent i = new Intent("android.intent.action.MAIN").
                            putExtra("message", "dismiss");
                    sendBroadcast(i);

                    Bundle data = msg.getData();

                    dismissProgressDialog();
                    goPrivacyResultPage(data);
                    break;
            }
        }
    };
    /**
     * When connectivity returns, an INIT state restarts the login page, while PRIVACY or SCAN
     * relaunches settings without reopening the progress activity.
     */
    private BroadcastReceiver mNetworkRecoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // since network is recovered, it's time to go to scan|login
                AppLogger.info("receive recovery action: " + mScanState);
                // settings() still returns early if bNetworkErrorOccurred is set, so after a load
                // error the recovery does not restart the scan.
                switch (mScanState) {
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

    public static final String ACTION_CANCEL_SCAN = "action_cancel_scan";
    /**
     * Registered on the local broadcast manager in onCreate; clearing the stored account also
     * makes any later goPrivacyResultPage return without navigating.
     */
    private BroadcastReceiver mCancelScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLogger.debug("receive broadcast " + action);
            // isEmpty also covers a null action, so the equals call never runs on null.
            if (!TextUtils.isEmpty(action) && action.equals(ACTION_CANCEL_SCAN)) {
                clearLoginInfo();
                finish();
            }
        }
    };

    /**
     * False after onDestroy has cleared isRunning or while finishing, so dialogs are not shown on,
     * and finish is not repeated for, a closing activity.
     */
    private boolean activityExist() {
        if (!isRunning || this.isFinishing()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which yields false like
     * a network that is present but not connected.
     */
    private boolean checkNetworkStatus() {
        boolean isNetworkAvailable = false;
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            isNetworkAvailable = true;
        }
        return isNetworkAvailable;
    }

    /**
     * An empty "logingAcc" is the "no account" value that BackToFPSA, BackToFPSAPhoneAccount and
     * goPrivacyResultPage check for.
     */
    private void clearLoginInfo() {
        SharedPreferenceControl.putBoolean("loggedIn", false);
        SharedPreferenceControl.putString("logingAcc", "");
    }

    /**
     * Exceptions from dismissing are swallowed so a dialog whose window is already gone cannot
     * crash page callbacks.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the welcome screen with the no-network extra set to true; callers finish this activity
     * themselves.
     */
    private void goBackWelcomePage() {
        Intent intent = new Intent();
        intent.setClass(this, FBWelcomeActivity.class);
        intent.putExtra(FBWelcomeActivity.extraNoNetwork, true);
        startActivity(intent);
    }

    private void goPrivacyResultPage(Bundle data) {
        AppLogger.debug("goPrivacyResultPage");

        // With no stored account (for example after a cancel broadcast) the result is dropped and
        // no navigation or finish happens.
        if (TextUtils.isEmpty(SharedPreferenceControl.getString("logingAcc"))) {
            return;
        }

        mScanState = ScanState.INIT;

        // Result code 1 is set before finishing, for the activity that started this one.
        setResult(1);

        // finish all activities if scan finished.
        Intent action = new Intent("android.intent.action.FINISH").
                putExtra("action", "finishAll");
        sendBroadcast(action);

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), PrivacyScanActivity.class);
        intent.putExtra("bundle", data);
        startActivity(intent);

        // Loading a blank page in both WebViews stops whatever they were loading before this
        // activity finishes.
        browser.loadUrl("about:blank");
        mWebView.loadUrl("about:blank");

        if (activityExist()) {
            finish();
        }
    }

    /**
     * An IOException from installing files is only printed, and startup continues without them.
     */
    private void initFBScanner() {
        AppLogger.debug("init update manager");

        try {
            UpdateManager.installFiles(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call reloads the login page from scratch and hides the action bar so the WebView fills
     * the screen.
     */
    private void loginFB() {
        AppLogger.info("flow - go login");
        getSupportActionBar().hide();
        browser.loadUrl(FB_M_URL_LOGGED_IN_HTTPS);
        browser.setVisibility(View.VISIBLE);
    }

    /**
     * Steps run in this order: the cancel and error guards, the PRIVACY state, the optional
     * progress activity, the status broadcast, then launching the controller with fresh listeners
     * on each call.
     */
    private void settings(boolean bShowProgress) {
        AppLogger.info("flow - setting page");
        if (mCancel) {
            AppLogger.debug("already cancelled");
            return;
        } else if (bNetworkErrorOccurred) {
            return;
        }

        mScanState = ScanState.PRIVACY;

        if (bShowProgress) {
            // FLAG_ACTIVITY_CLEAR_TOP reuses a LoginProgressActivity already on the stack instead
            // of stacking a second copy.
            Intent intent = new Intent(this, LoginProgressActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        sendBroadcast(new Intent("android.intent.action.MAIN").
                putExtra("message", "fetching_settings"));

        // The Privacy state is an inner class instance of the same controller, so it shares the
        // controller's WebView and handler.
        fbScanController.
                getBuilder().
                setState(fbScanController.new Privacy()).
                addPageFinishedListener(new FacebookScanController.PageFinishedListener() {
                    @Override
                    public void onPageFinished(String url) {
                        AppLogger.info("flow - trigger scan");
                        mScanState = ScanState.SCAN;
                        Intent intent = new Intent("android.intent.action.MAIN").
                                putExtra("message", "privacy");
                        sendBroadcast(intent);
                    }
                }).
                addReceivedErrorListener(new FacebookScanController.ReceivedErrorListener() {
                    @Override
                    public void onReceivedError(int errorCode, String description, String failingUrl) {
                        AppLogger.info("onReceivedError...");
                        bNetworkErrorOccurred = true;
                        // An offline device gets the no-network dialog, while any other load error
                        // gets the generic error dialog; both end on the welcome screen.
                        if (!checkNetworkStatus()) {
                            showNetworkErrorDialog();
                        } else {
                            showErrorDialog();
                        }
                    }
                }).
                launch();
    }

    /**
     * Runs on every onResume that reaches the online branch while mShouldLoad is true, rebinding
     * the layout WebView, its settings, bridge and client each time.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupLoginWV() {
        // Fetched once per setup and captured by loadJsLib, which injects it whenever the root or
        // account pages finish.
        final String jsLib = WebViewManager.GetJsLib();
        browser = (WebView) findViewById(R.id.store_webviw);
        WebSettings setting = browser.getSettings();
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(false);
        setting.setJavaScriptEnabled(true);
        ActivityHelper.configureWebView(browser);

        //fix for removing cookies
        CookieManager cookieManager = CookieManager.getInstance();
        // Removing all cookies drops any saved session, so every setup starts signed out;
        // createInstance must come before getInstance for the sync call.
        cookieManager.removeAllCookie();
        cookieManager.setAcceptCookie(true);
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        // Exposed to page script as "fpsa_js"; only the @JavascriptInterface methods can be called
        // from the page.
        class JsObject {
            @JavascriptInterface
            public void printLog(String log) {
                logChunked("printLog: ", log);
            }

            /**
             * Splits a long string into 1024-character pieces for the logger; for example a
             * 2500-character log is written as 1024, 1024, then the remaining 452 characters.
             */
            private void logChunked(String tag, String log) {

                final long chunkSize = 1024;  // we'll report a max of this many characters at a time
                // A null or empty tag or log is silently dropped.
                if (tag == null) {
                    return;
                }
                if (tag.length() == 0) {
                    return;
                }
                if (log == null) {
                    return;
                }
                if (log.length() == 0) {
                    return;
                }
                if (log.length() <= chunkSize) {
                    AppLogger.log(tag, log);
                } else {
                    while (log.length() > chunkSize) {
                        // The long chunk size is cast to int for substring; each pass takes the
                        // leading 1024 characters and removes them with replace.
                        String chunk = log.substring(0, (int) chunkSize);
                        log = log.replace(chunk, "");
                        AppLogger.log(tag, chunk);
                    }

                    AppLogger.log(tag, log);
                }
            }

            /**
             * Ignored while a non-https page is loading; an empty or null account never overwrites
             * a stored one.
             */
            @JavascriptInterface
            public void notifyLoginAccount(String account) {
                AppLogger.info("notifyLoginAccount: " + account);
                if (!mHttpsPageLoading) {
                    return;
                }
                if (!TextUtils.isEmpty(account)) {
                    SharedPreferenceControl.putString("logingAcc", account);
                }
            }

            /**
             * UI work cannot run on the bridge thread, so the login signal is posted to mHandler
             * as message 4.
             */
            @JavascriptInterface
            public void notifyLoggedIn() {
                AppLogger.info("notifyLoggedIn");
                if (!mHttpsPageLoading) {
                    return;
                }
                mHandler.sendEmptyMessage(4);
            }
        }

        browser.addJavascriptInterface(new JsObject(), "fpsa_js");
        browser.requestFocus(View.FOCUS_DOWN);
        // Requests focus on touch down and up so page fields can receive input; returning false
        // lets the WebView still handle the touch itself.
        browser.setOnTouchListener(new View.OnTouchListener() {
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
        browser.setWebViewClient(new WebViewClient() {

            // Without a stored account it loads the email settings page to read one; with an
            // account it starts settings and hides the login view.
            private void BackToFPSA() {
                // check if there is a logging account
                if (TextUtils.isEmpty(SharedPreferenceControl.getString("logingAcc", null))) {
                    browser.loadUrl(FB_M_URL_ACCOUNT);
                } else {
                    settings(true);
                    browser.setVisibility(View.GONE);
                    getSupportActionBar().show();
                }
            }

            private void BackToFPSAPhoneAccount() {
                if (TextUtils.isEmpty(SharedPreferenceControl.getString("logingAcc", null))) {
                    browser.loadUrl(FB_M_URL_PHONE_ACCOUNT);
                } else {
                    settings(true);
                    browser.setVisibility(View.GONE);
                    getSupportActionBar().show();
                }
            }

            // Runs on every page start; the substring checks come first, then the exact login URLs
            // are excluded, and only then is the logged-in list tested, so the login page itself
            // never counts as logged in.
            private void CheckURL(String url) {
                AppLogger.debug("CheckURL= " + url);
                if (url.indexOf("add_friend.php") != -1) {
                    BackToFPSA();
                } else if (url.indexOf("home.php?refsrc") != -1) {
                    BackToFPSA();
                } else if (url.indexOf("home.php?_dmr") != -1) {
                    BackToFPSA();
                } else if (url.equals(FB_M_URL_LOGGED_IN_HTTP)) {
                    //skip if this is the logout page

                } else if (url.equals(FB_M_URL_LOGGED_IN_HTTPS)) {
                    //skip if this is the login page

                    // any of the following URLs means the user has logged in
                } else if (
                        url.startsWith(FB_M_URL_HOMEPAGE2)
                                || url.startsWith(FB_M_URL_HOMEPAGE3)
                                || url.startsWith(FB_M_URL_DOWNLOAD)
                                || url.equals(FB_URL_HOMEPAGE_DEFAULT)
                        || url.equals(FB_URL_HOMEPAGE_WELCOME_HTTPS)
                        || url.equals(FB_URL_HOMEPAGE_WELCOME)
                        || url.startsWith(FB_M_URL_HOMEPAGE_HTTPS)
                        || url.startsWith(FB_M_URL_HR)) {
                    AppLogger.info("manual login sucess");

                    // check if there is available account first, if not
                    // go and get it
                    BackToFPSA();
                }
            }

            // KitKat and later run the library with evaluateJavascript and log the returned value;
            // older versions pass it to loadUrl, which only runs script given as a javascript:
            // URL.
            private void loadJsLib() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    browser.evaluateJavascript(jsLib, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            AppLogger.info("onReceiveValue value=" + s);
                        }
                    });
                } else {
                    browser.loadUrl(jsLib);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AppLogger.debug("OnPageFinished - " + url);

                // Every finished page closes the loading dialog opened in onPageStarted, whichever
                // branch follows.
                dismissProgressDialog();

                // On the root page the library is injected, then BackToFPSAPhoneAccount either
                // fetches the phone account page or starts the scan.
                if (url.equals(FB_URL_LOG_IN_HTTPS)) {
                    AppLogger.debug("check if already signed in");
                    loadJsLib();
                    BackToFPSAPhoneAccount();
                    mShouldLoad = false;
                } else if (url.contains(FB_M_URL_PHONE_ACCOUNT)) {
                    AppLogger.debug("phone account page loaded");
                    loadJsLib();
                    // The script call runs before the root page is requested again, and finishing
                    // the root page re-checks whether an account is now stored.
                    browser.loadUrl("javascript:GetPhoneAccount()");
                    browser.loadUrl(FB_URL_LOG_IN_HTTPS);
                } else if (url.contains(FB_M_URL_ACCOUNT)) {
                    AppLogger.debug("account page loaded");
                    loadJsLib();
                    browser.loadUrl("javascript:GetAccount()");
                    browser.loadUrl(FB_URL_LOG_IN_HTTPS);
                } else if (url.equals(FB_M_URL_LOGGED_IN_HTTPS)) {
                    mShouldLoad = false;
                } else if (url.startsWith(FB_M_URL_SAVE_DEVICE)) {
                    browser.loadUrl(FB_M_URL_ACCOUNT);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                AppLogger.debug("onPageStarted - " + url);
                // Null-safe: a null URL counts as not https, which blocks the bridge callbacks.
                mHttpsPageLoading = url != null && url.startsWith("https://");

                // Once the login view is GONE, later page loads no longer open the loading dialog.
                if (browser.getVisibility() != View.GONE) {
                    showProgressDialog(getString(R.string.wv_loading));
                }
                CheckURL(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLogger.debug("shouldOverrideUrlLoading - " + url);
                // The default return lets the WebView follow links itself instead of handing them
                // to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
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
     * Not cancelable, so the only exit is OK, which dismisses progress listeners, opens the
     * welcome screen and finishes with result 1.
     */
    private void showErrorDialog() {
        if (activityExist()) {
            new CommonDialog.Builder(this)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.errorMsgDialogTitle))
                    .setMessage(getString(R.string.errorMsgDialogMsg))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(1);
                            Intent i = new Intent("android.intent.action.MAIN").
                                    putExtra("message", "dismiss");
                            sendBroadcast(i);
                            goBackWelcomePage();
                            dialog.dismiss();
                            if (activityExist()) {
                                finish();
                            }
                        }
                    }).show();
        }
    }

    /**
     * Same flow as showErrorDialog but with the no-network text and no icon.
     */
    private void showNetworkErrorDialog() {
        if (activityExist()) {
            new CommonDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_network_title))
                    .setMessage(getString(R.string.no_network_content))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(1);
                            Intent i = new Intent("android.intent.action.MAIN").
                                    putExtra("message", "dismiss");
                            sendBroadcast(i);
                            goBackWelcomePage();
                            dialog.dismiss();

                            if (activityExist()) {
                                finish();
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * The dialog is built once, so only the first caller's message is used; later calls reuse it,
     * and any exception while showing is swallowed.
     */
    private void showProgressDialog(String msg) {
        try {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this) {
                    @Override
                    public boolean onKeyDown(int keyCode, KeyEvent event) {
                        // The dialog is not cancelable, so Back is caught here: it stops the scan
                        // WebView, cancels the controller's current state, clears the login, sets
                        // mCancel and returns to the welcome screen.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            AppLogger.debug("mProgressDialog onKeyDown KEYCODE_BACK");
                            if (mWebView != null) {
                                // stop all loading
                                mWebView.stopLoading();
                                mWebView.clearFormData();
                                mWebView.clearHistory();
                                mWebView.clearCache(true);
                            }

                            // Also, cancel the current scan state
                            WebViewManager state = fbScanController.getState();
                            if (state != null) {
                                state.cancel();
                            }

                            dismiss();

                            clearLoginInfo();
                            mCancel = true;

                            Intent intent = new Intent();
                            intent.setClass(FaceBookMainActivity.this, FBWelcomeActivity.class);
                            intent.putExtra(FBWelcomeActivity.extraNoNetwork, true);
                            startActivity(intent);
                            finish();
                        }
                        // Default key handling still runs after the cancel steps.
                        return super.onKeyDown(keyCode, event);
                    }
                };
                mProgressDialog.setTitle("");
                mProgressDialog.setMessage(msg);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(false);
            }
            mProgressDialog.show();
        } catch (Exception e) {
        }
    }

    private void showUnsupportedAlertDialog() {
        if (activityExist()) {
            try {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new CommonDialog.Builder(new ContextThemeWrapper(this, android.support.design.R.style.Theme_AppCompat_Light_Dialog)).
                            setCancelable(false).
                            setIcon(android.R.drawable.ic_dialog_info).
                            setTitle(R.string.unsupport_dialog_title).
                            setMessage(R.string.unsupport_dialog_desc).
                            setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    setResult(1);
                                    if (activityExist()) {
                                        finish();
                                    }
                                }
                            }).show();
                } else {
                    new CommonDialog.Builder(this).
                            setCancelable(false).
                            setIcon(android.R.drawable.ic_dialog_alert).
                            setTitle(R.string.unsupport_dialog_title).setMessage(R.string.unsupport_dialog_desc).
                            setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    setResult(1);
                                    if (activityExist()) {
                                        finish();
                                    }
                                }
                            }).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the scan cancelled so a pending settings() call stops, and tells listeners on the
     * FINISH action to run the "onlyFinishLicense" step before this activity closes.
     */
    @Override
    public void onBackPressed() {
        AppLogger.debug("mainActivity: onBackPressed()");
        Intent intent = new Intent("android.intent.action.FINISH").
                putExtra("action", "onlyFinishLicense");
        sendBroadcast(intent);

        mCancel = true;

        finish();
        super.onBackPressed();
    }

    /**
     * Records the start time, marks the activity running, installs files and registers the cancel
     * receiver; when offline it opens NoNetworkActivity and leaves the WebViews unbuilt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.socialprivacyscanner.FaceBookMainActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isRunning = true;

        initFBScanner();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CANCEL_SCAN);

        mLbm = LocalBroadcastManager.getInstance(this);
        // The local broadcast manager delivers only in-process ACTION_CANCEL_SCAN intents;
        // onDestroy unregisters through the same mLbm.
        mLbm.registerReceiver(mCancelScanReceiver, filter);

        if (!checkNetworkStatus()) {
            AppLogger.debug("no network on MainActivity");

            Intent intent = new Intent(this, NoNetworkActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Clears isRunning first so dialogs and finish calls from late callbacks see the activity as
     * gone.
     */
    @Override
    public void onDestroy() {
        AppLogger.info("MainActivity onDestroy");

        isRunning = false;

        if (mAUTask != null) {
            mAUTask.cancel(true);
        }

        //when mainactivity destory & dialog:pop - always remove dialog

        Intent i = new Intent("android.intent.action.MAIN").
                putExtra("message", "dismiss");
        sendBroadcast(i);


        // The network receiver is registered only when onResume reached its online branch;
        // unregistering one that is not registered throws, which is swallowed here.
        try {
            unregisterReceiver(mNetworkRecoveryReceiver);
        } catch (Exception e) {

        }
        try {
            mLbm.unregisterReceiver(mCancelScanReceiver);
        } catch (Exception e) {

        }

        try {
            if (browser != null) {
                // Turning JavaScript off stops the login page from calling the bridge while the
                // activity is being destroyed.
                browser.getSettings().setJavaScriptEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * While mShouldLoad is true, each resume either sends the user to NoNetworkActivity or
     * rebuilds the login and scan setup and reloads the login page.
     */
    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.socialprivacyscanner.FaceBookMainActivity");
        super.onResume();

        AppLogger.info("Resume FPSA");

        //when mShouldLoad = false, stop showing FB login page
        if (mShouldLoad) {
            if (!checkNetworkStatus()) {
                AppLogger.info("Resume - no network");
                Intent intent = new Intent(this, NoNetworkActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                // callback from network connectivity supervisor
                registerReceiver(mNetworkRecoveryReceiver, new IntentFilter(CONNECTIVITY_ACTION));

                setupLoginWV();
                // The scan WebView must exist before the controller is built, because the
                // controller is constructed with it.
                mWebView = WebViewControl.getWebViewService(this);

                {
                    // The controller and JScriptNotifyHandler both get mHandler so their messages
                    // reach handleMessage, and both are set before loginFB so a fast login can
                    // already call settings().
                    fbScanController = new FacebookScanController(this, mWebView, mHandler);
                    JScriptNotifyHandler.setCallbackHandler(mHandler);
                    loginFB();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.socialprivacyscanner.FaceBookMainActivity");
        super.onStart();
    }

    /**
     * Phase of the login and scan flow held in mScanState; the network recovery receiver branches
     * on it.
     */
    enum ScanState {
        INIT,
        PRIVACY,
        SCAN
    }
}
