/*
 * Hosts the Facebook sign-in entry screen of the privacy scanner. The screen starts with its
 * header and subtitle disabled; an owner then calls requestVersionControl, which shows either the
 * main layout or a not-supported footer and then signals the passed Handler. On the supported
 * path, checkForJump uses a detached WebView controller to verify a stored login. It then either
 * opens the result fragment with the last scan read from a content provider, or clears the stored
 * login. Tapping the header checks off the main thread whether m.facebook.com is reachable, then
 * opens the web login fragment or a reusable connection-issue dialog.
 */
package com.pelsavio.socialprivacyscanner.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import app.log.AppGlobals
import app.log.Logger2
import app.manager.holder.ItemBinding
import app.dialog2.DialogBuilder
import app.dialog2.SingleChoiceDialog
import app.guide.listener.DebouncedClickListener
import wifi.network.WifiNetworkUtils.isHostReachable
import com.pelsavio.socialprivacyscanner.R
import com.pelsavio.socialprivacyscanner.core.controller.FacebookPatternController
import com.pelsavio.socialprivacyscanner.core.controller.WebViewFactory
import com.pelsavio.socialprivacyscanner.core.inter.PageFinishedListener
import com.pelsavio.socialprivacyscanner.manager.FragmentCacheHelper
import com.pelsavio.socialprivacyscanner.util.CookieUtil
import com.pelsavio.socialprivacyscanner.util.SocialPrivacyKV
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

class FacebookLoginFragment: BaseFragment() {
    companion object {
        const val LOG_TAG = "FacebookLoginFragment"

        @JvmStatic
        fun isFbUserLoginIn(): Boolean {
            // Both the stored login flag and a non-empty account are required, so a null or empty
            // account counts as logged out even when the flag is set.
            if (!SocialPrivacyKV.isFacebookLogin()) return false
            return !TextUtils.isEmpty(SocialPrivacyKV.getFacebookAccount())
        }

        /**
         * Keeps the content text of the first row and logs every row. It then extracts the FBPSE
         * object into bundle under "scan" and returns true. It returns false when context,
         * resolver or cursor is null, or when parsing fails; for example, an empty cursor leaves
         * the text empty, so JSONObject throws and the error is logged.
         */
        @JvmStatic
        fun jumpToLastScanResult(context: Context?, bundle: Bundle): Boolean {
            var scanResult = ""
            if (null != context) {
                val resolver = context.contentResolver
                if (null != resolver) {
                    var cursor: Cursor? = resolver.query(Uri.parse(
                        "content://com.pelsavio.tmmspersonal.provider.private/facebook/private"), null, null, null, null)
                    if (null != cursor) {
                        Logger2.logMessage("Cursor:" + cursor.count)
                        if (cursor.moveToFirst()) { //判断游标是否为空
                            scanResult = cursor.getString(cursor.getColumnIndex("content")) //获取content内容
                            do {
                                val str = cursor.getString(cursor.getColumnIndex("content"))
                                Logger2.logData(str)
                            } while (cursor.moveToNext()) //游标移动到下一行
                        }
                        try {
                            scanResult = JSONObject(scanResult).getJSONObject("FBPSE").toString()
                            bundle.putString("scan", scanResult)
                            return true
                        } catch (e: Exception) {
                            if (e.message != null)
                                Logger2.logError(e.message!!)
                        } finally {
                            // Closes the cursor on both the success return and the parse-failure
                            // path; in the null-cursor branch no cursor was opened.
                            cursor.close()
                        }
                    }
                }
            }
            return false
        }

        @JvmStatic
        fun newInstance(): FacebookLoginFragment {
            return FacebookLoginFragment()
        }

        /** The promise dialog's "got it" button: the dialog closes by itself, nothing else runs. */
        @JvmStatic
        fun ignorePromiseDialogClick(dialog: DialogInterface, which: Int) {
        }
    }

    /**
     * Set in onDestroyView and cleared in onResume; enablePage and disablePage check it so they do
     * not dereference binding after it has been nulled.
     */
    private var isFinishing = false
    /**
     * Valid only between onCreateView and onDestroyView; the binding!! calls throw outside that
     * window.
     */
    private var binding: ItemBinding? = null

    /**
     * Stored by requestVersionControl, which sends it message 0 once the page state has been
     * chosen.
     */
    private var versionControlHandler: Handler? = null

    /**
     * 标记正在检查登录状态
     */
    private var isChecking = false

    // 断网弹
    var mConnectionIssueDialog: SingleChoiceDialog? = null
    /**
     * Created together with mConnectionIssueDialog on the first showConnectionIssue call and
     * reused afterwards.
     */
    var mConnectionIssueView: View? = null
    var mConnectionIssuePositiveButton: View? = null
    var mTvIssueHint: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // initView and initListener both dereference binding, so it must be assigned before they
        // run.
        binding = ItemBinding.inflate(layoutInflater, container)
        initView()
        initListener()
        return binding!!.rootLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isFinishing = true
        binding = null
    }

    override fun onResume() {
        super.onResume()
        isFinishing = false
    }

    /**
     * 初始化界面
     */
    private fun initView() {
        // Clicks stay blocked until checkForJump calls enablePage, either at once or after the
        // login check reports back.
        disablePage()
        val descriptionAppName = AppGlobals.appContext!!.resources.getString(R.string.transparent_background_proxy_app_name)
        binding!!.countText.text = String.format(AppGlobals.appContext!!.resources.getString(R.string.version_control_facebook_update), descriptionAppName)
    }

    /**
     * 初始化监听
     */
    private fun initListener() {
        binding!!.headerLayout.setOnClickListener(DebouncedClickListener { signIn() })
        setupPromiseDialog()
    }

    private fun setupPromiseDialog() {
        binding!!.subtitleText.setOnClickListener(DebouncedClickListener {
            val builder = DialogBuilder(activity)
            try {
                builder.setTitle(R.string.socialprivacyscanner_fb_promise_title)
                builder.setMessage(R.string.socialprivacyscanner_fb_promise_content)
                builder.negativeText = getString(R.string.got_it)
                builder.negativeListener = DialogInterface.OnClickListener { _, _ -> }
                builder.show2()
            } catch (e: WindowManager.BadTokenException) {
                e.printStackTrace()
            }
        })
    }

    /**
     * 登录dialog
     */
    @SuppressLint("CheckResult")
    private fun signIn() {
        // 点击登录按钮
        SocialPrivacyKV.setFacebookLastOperation(1) // 点击登录按钮
        // The scan and config success flags from earlier runs are cleared before every attempt, so
        // each sign-in starts with them false.
        SocialPrivacyKV.setFacebookScanSuccess(false)
        SocialPrivacyKV.setFacebookConfigSuccess(false)
        lifecycleScope.launch(Dispatchers.IO) {
            // The reachability check runs on Dispatchers.IO, away from the main thread. The result
            // is handed back to Main.immediate because both outcomes touch fragments or views.
            // Both coroutines belong to lifecycleScope and are cancelled with the fragment's
            // lifecycle.
            val connectionAvailable = isHostReachable("m.facebook.com")
            lifecycleScope.launch(Dispatchers.Main.immediate) {
                if (connectionAvailable) {
                    jumpToWebView()
                } else {
                    showConnectionIssue()
                }
            }
        }
    }

    /**
     * 启用页面上的点击
     */
    fun enablePage(){
        if (!isFinishing) {
            binding!!.headerLayout.isEnabled = true
            binding!!.subtitleText.isEnabled = true
        }
    }

    /**
     * 检查登录情况，跳出
     */
    fun checkForJump() {
        // Without an attached context neither the WebView nor the result fragment can be created,
        // and the page stays disabled.
        if (context == null) return
        // One-time reset of the stored login for the 1.2.9 update
        if (!SocialPrivacyKV.isFacebookUpdateIn129Done()) {
            // The flag is marked done first, so the reset below runs only once across later calls.
            SocialPrivacyKV.facebookUpdateIn129Done()
            SocialPrivacyKV.setFacebookAccount(null)
            SocialPrivacyKV.setFacebookLogin(false)
            CookieUtil.removeCookie(0)
        }

        if (isFbUserLoginIn()) {
            // This WebView is not added to the layout; it only drives the FacebookCheckLogin
            // action, and its finish callback decides where to go.
            val webView = WebViewFactory.getNewWebView(requireContext())!!
            val controller = FacebookPatternController(webView, null)
            controller.builder.setAction(controller.FacebookCheckLogin())
                .addPageFinishedListener(object : PageFinishedListener {
                    override fun onPageFinished(action: String) {
                        controller.clearData()
                        // isChecking is set on the first callback and not cleared in this class,
                        // so only that first result enables the page and acts; later callbacks
                        // just clear controller data.
                        if (isChecking) return
                        isChecking = true
                        enablePage()
                        when(action) {
                            "login_success" -> {
                                val bundle = Bundle()
                                // The result fragment is added even when no stored scan is found;
                                // in that case result is the empty default.
                                val success = jumpToLastScanResult(context, bundle)
                                val result = bundle.getString("scan", "")
                                FragmentCacheHelper.addFragment(fragmentManager,
                                    PrivacyResultFragment.newInstance(0, result, true), 0, 3)
                                if (success) {
                                    bundle.putBoolean("jump_to_result", true)
                                }
                            }
                            "login_fail" -> {
                                // Any action other than login_success, including login_fail, drops
                                // the stored login, so isFbUserLoginIn returns false on the next
                                // check.
                                clearLoginInfo()
                            }
                            else -> {
                                clearLoginInfo()
                            }
                        }
                    }
                }).launch()
        } else {
            // With no stored login there is nothing to verify, so the sign-in controls are enabled
            // at once.
            enablePage()
        }
    }

    fun jumpToWebView() {
        FragmentCacheHelper.addFragment(fragmentManager, FacebookWebViewFragment.newInstance(), 0, 1)
    }

    private fun destroySelf() {
        FragmentCacheHelper.removeFragment(fragmentManager, this, 0, 0)
    }

    fun clearLoginInfo() {
        // An empty account string is treated by isFbUserLoginIn the same as null.
        SocialPrivacyKV.setFacebookLogin(false)
        SocialPrivacyKV.setFacebookAccount("")
    }

    private fun disablePage() {
        if (!isFinishing) {
            binding!!.headerLayout.isEnabled = false
            binding!!.subtitleText.isEnabled = false
        }
    }


    /**
     * show main UI
     */
    private fun showMainUI() {
        with(binding!!) {
            contentLayout.visibility = View.VISIBLE
            footerLayout.visibility = View.GONE
        }
    }

    /**
     * show not supported UI
     */
    private fun showNotSupported() {
        // On this path checkForJump is not called, so the header and subtitle stay disabled from
        // initView.
        with(binding!!) {
            contentLayout.visibility = View.GONE
            footerLayout.visibility = View.VISIBLE
        }
    }

    /**
     * 根据版本控制结果显示页面，并通知handler
     */
    fun requestVersionControl(handler: Handler) {
        versionControlHandler = handler
            // When the version-control switch is on, the scanner counts as unsupported and state 1
            // is stored with the footer shown. Otherwise state 2, the main layout and the login
            // check follow.
            if (ABTest.isFacebookVersionControlOn()) { // not support
                Logger2.log(LOG_TAG, "facebook scanner not supported")
                SocialPrivacyKV.setFacebookScannerState(1)
                showNotSupported()
                FireBaseTracker.getInstance(context).trackSNSException("Ev_Facebook_Not_Supported")
            } else {
                Logger2.log(LOG_TAG, "facebook scanner supported")
                SocialPrivacyKV.setFacebookScannerState(2)
                showMainUI()
                checkForJump()
            }

        // Sent on both paths right after the branch, before the asynchronous login check started
        // by checkForJump has reported back.
        versionControlHandler?.sendEmptyMessage(0)
    }

    fun showConnectionIssue() {
        // The dialog, view, button and hint are built once on the first call and reused for each
        // later connection failure.
        if (mConnectionIssueDialog == null) {
            val inflater = LayoutInflater.from(AppGlobals.appContext!!)
            mConnectionIssueView =
                inflater.inflate(R.layout.connectionissue_layout, null)
            mConnectionIssuePositiveButton =
                mConnectionIssueView?.findViewById(R.id.positive_button)
            mTvIssueHint = mConnectionIssueView?.findViewById(R.id.tv_issue_hint)
            mTvIssueHint?.let{
                val context = AppGlobals.appContext!!
                val s = context.resources.getString(R.string.social_privacy_scanner_error_hint)
                val description = context.resources.getString(R.string.transparent_background_proxy_app_name)
                // The hint string's format placeholder is filled with the app name.
                it.text = String.format(s, description)
            }
            mConnectionIssuePositiveButton?.setOnClickListener(
                DebouncedClickListener {
                    try {
                        // Outside touches are disabled below, so this button in the inflated
                        // layout dismisses the dialog; failures during dismissal are only printed.
                        mConnectionIssueDialog?.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            )
            val builder = DialogBuilder(activity)
            builder.canceledOnTouchOutside = false
            builder.positiveText = ""
            builder.positiveListener = null
            builder.negativeText = ""
            builder.negativeListener = null
            mConnectionIssueDialog = builder.create()
        }
        try {
            // The custom view is set after show(), and the window's decor padding is zeroed around
            // it. Failures such as an invalid window are printed rather than thrown.
            mConnectionIssueDialog?.show()
            mConnectionIssueDialog?.setView(mConnectionIssueView)
            mConnectionIssueDialog
                ?.window
                ?.decorView
                ?.setPadding(0, 0, 0, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
