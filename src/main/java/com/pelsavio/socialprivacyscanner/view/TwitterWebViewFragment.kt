package com.pelsavio.socialprivacyscanner.view

import com.pelsavio.tmmspersonal.R

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.localbroadcastmanager.content.LocalBroadcastManager as LocalBroadcaster
import app.dialog2.DialogBuilder
import app.log.Logger2
import app.util.AppUtils
import com.pelsavio.socialprivacyscanner.manager.FragmentCacheHelper
import com.pelsavio.socialprivacyscanner.model.ScanState
import com.pelsavio.socialprivacyscanner.util.CookieUtil
import com.pelsavio.socialprivacyscanner.util.SocialPrivacyKV
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

/**
 * The Twitter counterpart of FacebookWebViewFragment (Twitter page index 5): signs the user in on
 * the Twitter web page, stores the account name and the session cookie, then hands over to the
 * result page (index 7), which runs the privacy scan.
 */
class TwitterWebViewFragment : BaseFragment() {

    internal var bNetworkErrorOccurred: Boolean = false
    var browser: WebView? = null
    private var errorDialogVisible: Boolean = false
    internal var mActivity: Activity? = null
    var mScanState: ScanState = ScanState.INIT
    private var isRunning: Boolean = false
    private var mCancel: Boolean = false
    private var mCountDownTimer: CountDownTimer? = null
    private var mLbm: LocalBroadcaster? = null
    private val mHandler = Handler(Looper.getMainLooper())
    internal var mShouldLoad: Boolean = true

    private val mNetworkRecoveryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.pelsavio.network.action.connectivity" == intent.action) {
                Logger2.info(TAG, "receive recovery action: " + mScanState)
                when (mScanState) {
                    ScanState.INIT -> loginTW()
                    ScanState.SCAN, ScanState.PRIVACY -> settings(false)
                }
            }
        }
    }

    private val mCancelScanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("action_cancel_scan" == intent.action) {
                clearLoginInfo()
                destroySelf()
            }
        }
    }

    private fun destroySelf() {
        FragmentCacheHelper.removeFragment(fragmentManager, this, 1, 5)
    }

    private fun activityExist(): Boolean {
        return isRunning && mActivity != null && !(mActivity?.isFinishing ?: true)
    }

    private fun cancelTimer() {
        mCountDownTimer?.cancel()
        mCountDownTimer = null
    }

    internal fun checkNetworkStatus(): Boolean {
        val cm = mActivity?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = cm?.activeNetworkInfo
        return info != null && info.isConnected
    }

    private fun clearLoginInfo() {
        SocialPrivacyKV.setTwitterLogin(false)
        SocialPrivacyKV.setTwitterAccount("")
    }

    private fun loginTW() {
        Logger2.info(TAG, "flow - go login")
        browser?.loadUrl(LOGIN_URL)
        browser?.visibility = View.VISIBLE
    }

    /**
     * With proceed set, the result page is added before this page and its WebView go away; a
     * cancelled or failed sign-in only tears this page down.
     */
    internal fun settings(proceed: Boolean) {
        Logger2.info(TAG, "flow - setting page")
        if (mCancel) {
            return
        }
        if (!bNetworkErrorOccurred && mActivity != null) {
            mScanState = ScanState.PRIVACY
            if (proceed) {
                cancelTimer()
                FragmentCacheHelper.addFragment(fragmentManager, PrivacyResultFragment.newInstance(1, "", false), 1, 7)
            }
            browser?.loadUrl("about:blank")
            mShouldLoad = false
            browser?.destroy()
            destroySelf()
        }
    }

    /** Runs on the main thread once the page has reported the signed-in account. */
    private fun onLoginAccount(account: String) {
        Logger2.info(TAG, "notifyLoginAccount: $account")
        SocialPrivacyKV.setTwitterAccount(account)
        SocialPrivacyKV.setTwitterCookie(CookieManager.getInstance().getCookie("https://twitter.com/"))
        settings(true)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupLoginWV() {
        val webSetting = browser?.settings
        webSetting?.useWideViewPort = true
        webSetting?.loadWithOverviewMode = false
        webSetting?.javaScriptEnabled = true
        AppUtils.setupWebView(browser)
        CookieManager.getInstance().setAcceptCookie(true)
        CookieSyncManager.createInstance(mActivity)
        CookieSyncManager.getInstance().sync()

        // JavaScript calls arrive on a background thread, so the result is posted to the main one.
        browser?.addJavascriptInterface(object {
            @JavascriptInterface
            fun notifyLoginAccount(value: String?) {
                if (!TextUtils.isEmpty(value)) {
                    mHandler.post { if (activityExist()) onLoginAccount(value!!) }
                }
            }
        }, "tpsa_js")

        browser?.requestFocus(View.FOCUS_DOWN)
        browser?.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> if (!v.hasFocus()) {
                    v.requestFocus()
                }
            }
            false
        }
        browser?.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Only a failure of the login page itself counts; failed subresources are ignored.
                if (request?.url?.toString() == LOGIN_URL) {
                    bNetworkErrorOccurred = true
                    if (checkNetworkStatus()) showErrorDialog() else showNetworkErrorDialog()
                }
                super.onReceivedError(view, request, error)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                Logger2.debug(TAG, "onPageFinished $url")
                // Signed in once a twitter.com page other than the login page has loaded; the account
                // is read from the page header, as FacebookWebViewFragment does.
                if (url.startsWith("https://") && url.contains("twitter.com/") && !url.startsWith(LOGIN_URL)) {
                    mScanState = ScanState.SCAN
                    if (mCountDownTimer == null) {
                        startTimer(15000)
                    }
                    view.evaluateJavascript("(function(){var h=document.querySelector('header');var t=h&&h.querySelector('h1');" +
                            "if(t){window.tpsa_js.notifyLoginAccount(t.textContent);}})();",
                            { onJsResult(it) })
                }
            }
        }
    }

    internal fun showErrorDialog() {
        showDialog(R.string.dlg_title_twitter_timeout, R.string.dlg_msg_twitter_timeout, 1)
    }

    internal fun showNetworkErrorDialog() {
        showDialog(R.string.dlg_title_twitter_network_error, R.string.dlg_msg_twitter_network_error, 0)
    }

    // One flag covers both error dialogs, so only one shows at a time.
    private fun showDialog(title: Int, message: Int, mode: Int) {
        if (activityExist() && !errorDialogVisible) {
            errorDialogVisible = true
            try {
                val dialog = DialogBuilder(mActivity)
                dialog.canceledOnTouchOutside = false
                dialog.title = getString(title)
                dialog.message = getString(message)
                dialog.negativeText = getString(R.string.txt_nw_error_ok_btn)
                dialog.negativeListener = TwitterWebViewDialogClickListener(this, mode)
                dialog.show2()
            } catch (e: Exception) {
                errorDialogVisible = false
                e.printStackTrace()
            }
        }
    }

    // Without a reported account the sign-in counts as timed out after the given time.
    private fun startTimer(time: Int) {
        mCountDownTimer = object : CountDownTimer(time.toLong(), 5000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                FireBaseTracker.trackNonFetalException(Exception("Twitter Scanner Time Out"))
                FireBaseTracker.getInstance(context).trackSNSException("Ev_Twitter_Timeout")
                showErrorDialog()
            }
        }.start()
    }

    override fun onBackPressed(): Boolean {
        CookieUtil.removeCookie(1)
        FragmentCacheHelper.backToLogin(fragmentManager, 1, 4)
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isRunning = true
        mActivity = activity
        val view = inflater.inflate(R.layout.fragment_fb_web, container, false)
        browser = view.findViewById(R.id.webview) as WebView
        val filter = IntentFilter()
        filter.addAction("action_cancel_scan")
        mLbm = LocalBroadcaster.getInstance(mActivity as Context)
        mLbm?.registerReceiver(mCancelScanReceiver, filter)
        if (!checkNetworkStatus()) {
            val i = Intent(mActivity, NoNetworkActivity::class.java)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(i)
        }
        return view
    }

    override fun onDestroyView() {
        isRunning = false
        mHandler.removeCallbacksAndMessages(null)
        // The network receiver is registered only while online, so a failed unregister is ignored.
        try {
            AppUtils.unregisterReceiver(mActivity, mNetworkRecoveryReceiver)
            mLbm?.unregisterReceiver(mCancelScanReceiver)
        } catch (ex: Exception) {
        }
        try {
            browser?.settings?.javaScriptEnabled = false
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        cancelTimer()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        if (mShouldLoad && mActivity != null) {
            if (!checkNetworkStatus()) {
                val i = Intent(mActivity, NoNetworkActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(i)
            } else {
                Logger2.registerReceiver(mActivity, mNetworkRecoveryReceiver, IntentFilter("com.pelsavio.network.action.connectivity"))
                setupLoginWV()
                loginTW()
            }
        }
    }

    companion object {

        private const val TAG = "TwitterWebViewFragment"
        private const val LOGIN_URL = "https://mobile.twitter.com/login"

        @JvmStatic
        fun newInstance(): TwitterWebViewFragment {
            return TwitterWebViewFragment()
        }

        /** Logs what the account script returned. */
        @JvmStatic
        fun onJsResult(value: String?) {
            Logger2.debug(TAG, "account script result: $value")
        }

        /** OK on the network error dialog: back to the Twitter login page. */
        @JvmStatic
        fun onNetworkErrorDialogClick(fragment: TwitterWebViewFragment, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            fragment.errorDialogVisible = false
            FragmentCacheHelper.backToLogin(fragment.fragmentManager, 1, 4)
        }

        /** OK on the timeout dialog: the stored sign-in is dropped and the login page shown. */
        @JvmStatic
        fun onErrorDialogClick(fragment: TwitterWebViewFragment, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            fragment.errorDialogVisible = false
            CookieUtil.removeCookie(1)
            FragmentCacheHelper.backToLogin(fragment.fragmentManager, 1, 4)
        }
    }
}
