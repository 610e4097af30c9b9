/*
 * Presents the Twitter sign-in screen for privacy scanning and sends the user to web login, a
 * saved scan result, or a not-supported footer. The host calls requestVersionControl with a
 * Handler. Depending on an ABTest flag, it shows the footer, or shows the main UI and runs
 * checkForJump; the handler gets message 1 in both cases. checkForJump uses a web view to verify a
 * stored login. Success opens PrivacyResultFragment with the last scan JSON read from a content
 * provider; any other result clears the stored login. Tapping the header runs signIn, which checks
 * reachability and then opens TwitterWebViewFragment or a connection-issue dialog. The isFinishing
 * flag links the view lifecycle to the enable and disable helpers.
 */
package com.pelsavio.socialprivacyscanner.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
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
import com.pelsavio.socialprivacyscanner.R
import com.pelsavio.socialprivacyscanner.core.controller.TwitterPatternController
import com.pelsavio.socialprivacyscanner.core.controller.WebViewFactory
import com.pelsavio.socialprivacyscanner.core.inter.PageFinishedListener
import com.pelsavio.socialprivacyscanner.manager.FragmentCacheHelper
import com.pelsavio.socialprivacyscanner.util.CookieUtil
import com.pelsavio.socialprivacyscanner.util.SocialPrivacyKV
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import app.log.AppGlobals
import app.log.Logger2
import app.manager.holder.ItemBinding
import app.dialog2.DialogBuilder
import app.dialog2.SingleChoiceDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.guide.listener.DebouncedClickListener
import wifi.network.WifiNetworkUtils.isHostReachable
import org.json.JSONObject

class TwitterLoginFragment : BaseFragment() {

    companion object {
        const val LOG_TAG = "TwitterLoginFragment"

        @JvmStatic
        fun newInstance(): TwitterLoginFragment {
            return TwitterLoginFragment()
        }

        @JvmStatic
        fun isTwUserLoginIn(): Boolean {
            if (!SocialPrivacyKV.isTwitterLogin()) {
                return false
            }
            val twAccount = SocialPrivacyKV.getTwitterAccount()
            return !TextUtils.isEmpty(twAccount)
        }

        @JvmStatic
        @Suppress("DEPRECATION")
        fun jumpToLastScanResult(context: Context?, bundle: Bundle): Boolean {
            context?.contentResolver?.query(
                Uri.parse("content://com.pelsavio.tmmspersonal.provider.private/twitter/private"),
                null,
                null,
                null,
                null
            )?.also { cursor ->
                var result = ""
                Logger2.debug("Cursor:" + cursor.count)
                if (cursor.moveToFirst()) {
                    // Only the first row becomes the result; the loop below just logs every row's
                    // content, the first one included.
                    result = cursor.getString(cursor.getColumnIndex("content"))
                    do {
                        val data = cursor.getString(cursor.getColumnIndex("content"))
                        Logger2.verbose(data)
                    } while (cursor.moveToNext())
                }
                try {
                    val json = JSONObject(result)
                    // "scan" is put before the network-error check, so the bundle holds the JSON
                    // even when false is returned for a network error.
                    bundle.putString("scan", json.getJSONObject("FBPSE").toString())
                    val hasNetworkError = result.contains("network error")
                    return !hasNetworkError
                } catch (e: Exception) {
                    e.message?.let {
                        Logger2.error(it)
                    }
                } finally {
                    // Runs on every path through the try, including the early return, so the
                    // cursor is closed whether parsing succeeds or fails.
                    cursor.close()
                }
            }
            return false
        }

        @JvmStatic
        fun onPromiseDialogClick(fragment: TwitterLoginFragment, view: View) {
            val builder = DialogBuilder(fragment.activity)
            try {
                builder.setTitle(R.string.data_privacy_policy)
                builder.setMessage(R.string.promise_content)
                builder.setNegativeButton(
                    R.string.ok,
                    DialogInterface.OnClickListener { di, i -> onPromiseDialogNoOp(di, i) }
                )
                builder.show2()
            } catch (e: WindowManager.BadTokenException) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun onPromiseDialogNoOp(di: DialogInterface, i: Int) {
        }

        @JvmStatic
        fun onConnectionIssueDismissClick(fragment: TwitterLoginFragment, view: View) {
            try {
                if (fragment.mConnectionIssueDialog != null) {
                    fragment.mConnectionIssueDialog!!.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun onSignInClick(fragment: TwitterLoginFragment, view: View) {
            fragment.signIn()
        }
    }

    private var binding: ItemBinding? = null
    /**
     * Set in onDestroyView and cleared in onResume; enablePage and disablePage check it before
     * touching the binding.
     */
    private var isFinishing = false
    /**
     * The first page-finished callback in checkForJump sets this, and later callbacks are then
     * ignored; this class never sets it back to false.
     */
    internal var isChecking = false
    /**
     * Saved by requestVersionControl, which sends it empty message 1 after applying the supported
     * or unsupported layout.
     */
    private var versionControlHandler: Handler? = null

    /**
     * The dialog is built lazily by showConnectionIssue, together with its inflated view, button
     * and hint text. These are public so the companion's dismiss handler can reach the dialog.
     */
    var mConnectionIssueDialog: SingleChoiceDialog? = null
    var mConnectionIssueView: View? = null
    var mConnectionIssuePositiveButton: View? = null
    var mTvIssueHint: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding lives from here until onDestroyView sets it to null, so each binding!! below
        // assumes the view still exists.
        binding = ItemBinding.inflate(inflater, container)
        initView()
        initListener()
        return binding!!.rootLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // keeps enablePage()/disablePage() away from the released binding
        isFinishing = true
        binding = null
    }

    override fun onResume() {
        super.onResume()
        isFinishing = false
    }

    private fun initView() {
        binding!!.valueText.setText(R.string.twitter_description)
        binding!!.titleText.setText(R.string.sign_in_to_twitter)
        // Both tappable views start disabled; checkForJump enables them once the stored-login
        // check settles, or at once when there is no stored login.
        disablePage()
        binding!!.countText.text = String.format(
            AppGlobals.appContext!!.resources.getString(R.string.version_control_facebook_update),
            AppGlobals.appContext!!.resources.getString(R.string.twitter)
        )
    }

    private fun initListener() {

        val signListener = DebouncedClickListener { onSignInClick(this, it) }

        binding!!.headerLayout.setOnClickListener(signListener)

        setupPromiseDialog()
    }

    private fun setupPromiseDialog() {

        val showDialogListener = DebouncedClickListener { onPromiseDialogClick(this, it) }

        binding!!.subtitleText.setOnClickListener(showDialogListener)
    }

    private fun disablePage() {
        if (!isFinishing) {
            binding!!.headerLayout.isEnabled = false
            binding!!.subtitleText.isEnabled = false
        }
    }

    fun enablePage() {
        if (!isFinishing) {
            binding!!.headerLayout.isEnabled = true
            binding!!.subtitleText.isEnabled = true
        }
    }

    @SuppressLint("CheckResult")
    private fun signIn() {
        // Records last operation 1 and clears both success flags before the network check, so an
        // attempt that fails or is abandoned leaves them false.
        SocialPrivacyKV.setTwitterLastOperation(1)
        SocialPrivacyKV.setTwitterConfigSuccess(false)
        SocialPrivacyKV.setTwitterScanSuccess(false)
        // The reachability probe runs on the IO dispatcher, off the main thread. The outcome is
        // handled on Dispatchers.Main.immediate because both branches touch fragments or views.
        // Both coroutines belong to lifecycleScope and are cancelled when the fragment's lifecycle
        // is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            val connectionAvailable: Boolean = isHostReachable("www.twitter.com")
            lifecycleScope.launch(Dispatchers.Main.immediate) {
                if (connectionAvailable) {
                    jumpToWebView()
                } else {
                    showConnectionIssue()
                }
            }
        }
    }

    internal fun jumpToWebView() {
        FragmentCacheHelper.addFragment(
            fragmentManager,
            TwitterWebViewFragment.newInstance(),
            1,
            5
        )
    }

    private fun showConnectionIssue() {
        // The view and dialog are inflated only on the first failure; later calls show the same
        // dialog again.
        if (mConnectionIssueDialog == null) {
            mConnectionIssueView = LayoutInflater.from(activity).inflate(R.layout.custom_dialog_message, null)
            mConnectionIssuePositiveButton = mConnectionIssueView?.findViewById(R.id.first_nextBtn)
            mTvIssueHint = mConnectionIssueView?.findViewById(R.id.text)
            mTvIssueHint?.setText(
                java.lang.String.format(
                    AppGlobals.appContext!!.resources.getString(R.string.privacy_scanner_error_hint),
                    AppGlobals.appContext!!.resources.getString(R.string.twitter)
                )
            )
            if (mConnectionIssuePositiveButton != null) {
                mConnectionIssuePositiveButton!!.setOnClickListener(
                    DebouncedClickListener {
                        onConnectionIssueDismissClick(this, it)
                    }
                )
            }
            val builder = DialogBuilder(activity)
            builder.canceledOnTouchOutside = false
            builder.positiveText = ""
            builder.negativeText = ""
            mConnectionIssueDialog = builder.create()
        }
        try {
            // The custom view is attached after show() and the decor padding is then zeroed; any
            // exception in this sequence is caught and printed.
            mConnectionIssueDialog?.show()
            mConnectionIssueDialog?.setView(mConnectionIssueView)
            mConnectionIssueDialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Forgets the stored login so the next isTwUserLoginIn call returns false.
     */
    internal fun clearLoginInfo() {
        SocialPrivacyKV.setTwitterLogin(false)
        SocialPrivacyKV.setTwitterAccount("")
    }

    private fun destroySelf() {
        FragmentCacheHelper.removeFragment(
            fragmentManager,
            this,
            1,
            4
        )
    }

    fun checkForJump() {
        context ?: return
        // one-time reset of the stored Twitter login
        if (!SocialPrivacyKV.isTwitterUpdateIn129Done()) {
            SocialPrivacyKV.twitterUpdateIn129Done()
            SocialPrivacyKV.setTwitterAccount(null)
            SocialPrivacyKV.setTwitterLogin(false)
            CookieUtil.removeCookie(1)
        }
        if (isTwUserLoginIn()) {
            val mContext = this.requireContext()
            val webView = WebViewFactory.getNewWebView(mContext)!!
            val twitterPatternController = TwitterPatternController(webView, null)
            // Runs the TwitterCheckLogin action in a fresh web view; the listener receives a
            // result string when the page finishes.
            twitterPatternController.builder.setAction(twitterPatternController.TwitterCheckLogin())
                .addPageFinishedListener(object : PageFinishedListener {
                    override fun onPageFinished(result: String) {
                        // Controller data is cleared on every callback, including those the
                        // isChecking guard then ignores.
                        twitterPatternController.clearData()
                        if (isChecking) {
                            return
                        }

                        isChecking = true
                        enablePage()
                        // A result of "login_success" opens PrivacyResultFragment with the last
                        // scan JSON, or with "" when none was read. "login_fail" or any other
                        // string clears the stored login and leaves the sign-in page enabled.
                        when (result) {
                            "login_success" -> {
                                val mBundle = Bundle()
                                val isLastResultFound = jumpToLastScanResult(context, mBundle)
                                var jsonString = mBundle.getString("scan", "")
                                FragmentCacheHelper.addFragment(
                                    fragmentManager,
                                    PrivacyResultFragment.newInstance(
                                        1,
                                        jsonString,
                                        true
                                    ),
                                    0,
                                    7
                                )
                                if (isLastResultFound) {
                                    mBundle.putBoolean("jump_to_result", true)
                                }
                            }

                            "login_fail" -> {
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
            // right away.
            enablePage()
        }
    }

    /**
     * When the ABTest flag is on, this sets scanner state 1 and shows the footer. When it is off,
     * it sets state 2, shows the main UI and runs checkForJump. Message 1 is sent after
     * checkForJump returns, which can be before its asynchronous login check has reported.
     */
    fun requestVersionControl(handler: Handler) {
        versionControlHandler = handler
        if (ABTest.isTwitterVersionControlOn()) {
            Logger2.info(LOG_TAG, "twitter scanner not supported")
            SocialPrivacyKV.setTwitterScannerState(1)
            showNotSupported()
            FireBaseTracker.getInstance(context).trackSNSException("Ev_Twitter_Not_Supported")
        } else {
            Logger2.info(LOG_TAG, "twitter scanner supported")
            SocialPrivacyKV.setTwitterScannerState(2)
            showMainUI()
            checkForJump()
        }
        if (versionControlHandler != null) {
            versionControlHandler!!.sendEmptyMessage(1)
        }
    }

    private fun showNotSupported() {
        // Hides the scanning content and shows only the footer; showMainUI below does the reverse.
        binding!!.contentLayout.visibility = View.GONE
        binding!!.footerLayout.visibility = View.VISIBLE
    }

    private fun showMainUI() {
        binding!!.contentLayout.visibility = View.VISIBLE
        binding!!.footerLayout.visibility = View.GONE
    }
}
