/*
 * Shows the SSO account list: rows come from a saved "credential_list" preference and from OIDC
 * states that carry an access token. onCreate loads saved rows and starts one account-info query
 * per stored token through NetworkJobManager. It also registers loginReceiver for request success
 * and error broadcasts, and subscribes to AccountEvent under coroutineJob. checkOIDCStateResults
 * turns oidcStates into rows, or starts authentication and finishes when nothing is available. The
 * exits through navigateAfterLogin, redirectByFromPage and that fallback clear telemetryPending,
 * so onDestroy reports a cancel only while it is still true; onDestroy also undoes every
 * registration made in onCreate.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import com.pelsavio.tmmspersonal.R

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.ListView
import android.widget.TextView
import app.callbacks.TaskRunnable
import app.crash2.AccountEvent
import app.crash2.AccountUtils
import app.crash2.AppAuthManager
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.dialog2.DialogBuilder
import app.fixlist.DismissClickListener
import app.guard.SecurityHelper
import app.guide.listener.DebouncedClickListener
import app.log.Logger2
import app.login.listeners.DismissKeyListener
import app.prefs.PrefsHolder
import app.receiver.ClickDispatcher
import app.receiver.DialogDismissListener
import app.receiver.DispatchFunction
import support.SupportUrlResolver
import app.util.AppUtils
import com.google.gson.Gson
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity
import com.pelsavio.tmmssuite.consumer.parentalControls.page.ParentalControlsActivity
import com.pelsavio.tmmssuite.ikb.SupportDetailLink
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.sso.OIDCState
import com.pelsavio.tmmssuite.sso.SSOAccountItem
import com.pelsavio.tmmssuite.sso.SSOItem
import com.pelsavio.tmmssuite.tracker.TrackedActivity
import com.pelsavio.tmmssuite.tracker.TrackedLauncher
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SsoLoginActivity : TrackedActivity() {
    /**
     * Copied from the "from_page" extra in onCreate (-1 when absent); it decides whether sign-up
     * is hidden and which screen redirectByFromPage opens.
     */
    var fromPage = -1
    /**
     * Read only by dialog 101 to pick a support-link key; the initial -1 matches no listed code,
     * so it gives an empty key.
     */
    var errorCode: Int = -1
    var inputAk: String? = null

    var accountAdapter: SsoAccountAdapter?=null
    lateinit var signUpView: TextView

    /**
     * At most one dialog is kept: showProgressDialog dismisses the previous one before creating
     * another, and dismissProgress nulls the field.
     */
    var progressDialog: ProgressDialog? = null
    val mainHandler = Handler()
    /**
     * Stays true until a navigation exit clears it; onDestroy calls ssoCancel only while it is
     * still true.
     */
    var telemetryPending = true

    /**
     * Holds a reference to this activity; it is registered in onCreate and unregistered in
     * onDestroy.
     */
    val loginReceiver: SsoResultReceiver = SsoResultReceiver(this)

    /**
     * The same job is passed to register in onCreate and to unregister in onDestroy, which pairs
     * the AccountEvent subscription with this activity's lifetime.
     */
    val coroutineJob : CompletableJob = Job()

    /**
     * Context strings returned by startQueryAccountInfo for the current batch; each new
     * queryAccountInfo call clears them first.
     */
    val pendingQueries = HashSet<String>()
    /**
     * Read by checkOIDCStateResults; only entries with a non-null accessToken become account rows.
     */
    val oidcStates = HashMap<String, OIDCState>()
    /**
     * Assigned only when the saved preference exists, so reading it in any other case throws
     * UninitializedPropertyAccessException.
     */
    lateinit var credentialList: JSONArray
    lateinit var networkJobManager: NetworkJobManager

    /**
     * Saved credential objects are added in onCreate, and SSOItem JSON is appended later by
     * checkOIDCStateResults, which then notifies the adapter.
     */
    val accountList = ArrayList<JSONObject>()

    /**
     * Set true by queryAccountInfo once its loop reaches the final state in the list, even when
     * that state has no token.
     */
    var isLastItem = false
    var loginStarted = false

    /**
     * Maps each query context to the access token it was started with, so a result can be matched
     * back to its token.
     */
    val tokenByQuery = HashMap<String, String>()

    init {
        val shared = EventBus.getDefault()
    }

    companion object {
        /**
         * Default for the "from_page" lookup in checkOIDCStateResults, so a missing extra never
         * matches 125.
         */
        const val NO_PAGE = 0

        @JvmStatic
        fun checkOIDCStateResults(activity: SsoLoginActivity) {
            Logger2.info("SsoLoginUI", "checkOIDCStateResults")
            val states = activity.oidcStates
            val iterator = states.keys.iterator()
            val accounts = activity.accountList
            while (iterator.hasNext()) {
                val key = iterator.next()
                val state = states[key]
                // States with a null token are skipped entirely and produce no row.
                if(state != null && state.accessToken != null) {
                    try {
                        // fills in names and account missing from the state with those carried in the token
                        val jid = com.bumptech.glide.c_2.b(state.accessToken)
                        if (TextUtils.isEmpty(state.first_name)
                            && !TextUtils.isEmpty(jid.first_name)
                        ) {
                            state.first_name = jid.first_name
                        }
                        if (TextUtils.isEmpty(state.last_name) && !TextUtils.isEmpty(jid.last_name)) {
                            state.last_name = jid.last_name
                        }
                        if (TextUtils.isEmpty(state.account) && !TextUtils.isEmpty(jid.account)) {
                            state.account = jid.account
                            Logger2.info("SsoLoginUI", "state account is empty")
                        }

                        // The access token fills both token slots of the item; the names and
                        // account come from the state after the gaps above are filled.
                        val ssoItem = SSOItem(true, state.accessToken, state.accessToken,
                            SSOAccountItem(state.first_name, state.last_name, state.account))
                        Logger2.info("SsoLoginUI", "state account @? ${state.account?.contains("@")}")

                        // Converting through Gson's JSON text gives a JSONObject, the same type as
                        // the saved credential entries already in accountList.
                        var jstring = Gson().toJson(ssoItem)
                        accounts.add(JSONObject(jstring))
                    } catch (ex: Throwable) {
                        ex.printStackTrace()
                    }
                }
            }

            // Removes the progress dialog shown by queryAccountInfo before either outcome below.
            activity.dismissProgress()

            // Fallback only when no row was added and the saved list is null or empty. For
            // example, zero token-bearing states with a saved list present still just refresh the
            // list.
            if (accounts.size == 0 && TextUtils.isEmpty(PrefsHolder.prefs.getString(
                    "credential_list", null))) {
                // A caller with from_page 125 gets a TmmsSuiteComMainEntry intent passed to
                // startAuth; every other caller passes null there.
                if (activity.intent.getIntExtra("from_page", NO_PAGE) == 125) {
                    AppAuthManager.startAuth(0, 252, activity,
                        Intent(activity, TmmsSuiteComMainEntry::class.java),
                        null, null, null, null)
                } else {
                    AppAuthManager.startAuth(0, 254, activity,
                        null, null, null, null, null)
                }
                // Cleared before finish so that onDestroy does not also report a cancel.
                activity.telemetryPending = false
                activity.finish()
            } else {
                activity.accountAdapter?.notifyDataSetChanged()
            }
        }

        @JvmStatic
        fun navigateAfterLogin(activity: SsoLoginActivity, isAuto: Boolean) {
            val broadcastIntent = Intent("com.tmmssuite.consumer.login.success")
            val logFlag = AppUtils.logFlag
            Logger2.sendBroadcast(activity, broadcastIntent)

            val finalIntent: Intent
            if (isAuto) {
                finalIntent = Intent(activity, TrackedLauncher::class.java)
                finalIntent.putExtra("Trigger", 1)
            } else {
                finalIntent = Intent(activity, TmmsSuiteComMainEntry::class.java)
            }
            activity.startActivity(finalIntent)
            activity.telemetryPending = false
            activity.finish()
        }


        @JvmStatic
        fun start(page: Int, context: Context) {
            val intent = Intent(context, SsoLoginActivity::class.java)
            intent.putExtra("from_page", page)
            context.startActivity(intent)
        }

    }

    /**
     * Can be called repeatedly: after the first call the field is null and nothing happens.
     * Exceptions thrown by dismiss are printed and ignored.
     */
    fun dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog?.dismiss()
                progressDialog = null
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fromPage = intent.getIntExtra("from_page", -1)
        inputAk = intent.getStringExtra("input_ak")
        networkJobManager = NetworkJobManager.getInstance(this)
        // The !! throws if the theme provides no action bar.
        supportActionBar!!.setTitle(getString(R.string.account_tab_title))

        setContentView(R.layout.account_login_activity)

        TelemetryCollectionManager.ssoPageView()

        val shared = EventBus.getDefault()
        // Delivers AccountEvent to DispatchFunction bound to this activity, until onDestroy
        // unregisters coroutineJob.
        EventBusHolder.getInstance().register(coroutineJob, AccountEvent::class.java, DispatchFunction(this, 8))
        val accountListView = findViewById<ListView>(R.id.system_add_account_list)
        val loginBtn = findViewById<TextView>(R.id.sso_account_login_button)
        // The debounce wrapper sits in front of the real handler, so repeated taps reach
        // SsoLoginButtonListener through it.
        loginBtn.setOnClickListener(DebouncedClickListener(SsoLoginButtonListener(this)))

        signUpView = findViewById(R.id.sso_signup)
        // When OIDC is enabled, sign-up is always hidden, whatever the page.
        if (AppAuthManager.isOidcEnabled()) {
            this.signUpView.visibility = View.GONE
        }

        // && binds tighter than ||, so sign-up is hidden for 112, 113, or 107 with any prefill
        // other than "" (null included, since "" != null is true).
        if (fromPage == 107
            && "" != networkJobManager.prefillEmail() || fromPage == 112 || fromPage == 113) {
            signUpView.visibility = View.GONE
        }

        signUpView.setOnClickListener(DebouncedClickListener(ClickDispatcher(this, 29)))
        // Covers success and error actions for three requests, so the receiver sees both outcomes
        // of each.
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.pelsavio.GetAuthKeyByCredentialRequest.succ")
        intentFilter.addAction("com.pelsavio.GetAuthKeyByCredentialRequest.erro")
        intentFilter.addAction("com.pelsavio.tmmssuite.GetLicenseRequest.succ")
        intentFilter.addAction("com.pelsavio.tmmssuite.GetLicenseRequest.erro")
        intentFilter.addAction("com.pelsavio.tmmssuite.QueryAccountInfo.succ")
        intentFilter.addAction("com.pelsavio.tmmssuite.QueryAccountInfo.erro")
        var logFlag = AppUtils.logFlag
        // Paired with AppUtils.unregisterReceiver in onDestroy.
        Logger2.registerReceiver(this, loginReceiver, intentFilter)

        try {
            val pref = PrefsHolder.prefs
            val jstring = pref.getString("credential_list", null)

            // Both branches query the stored accounts; the saved list only adds rows in front of
            // them.
            if (jstring != null) {
                credentialList = JSONArray(jstring)
                for (i in 0 until credentialList.length()) {
                    try {
                        // A JSONException on one element is printed and only that entry is
                        // skipped.
                        val credentialJson = credentialList.get(i) as JSONObject
                        accountList.add(credentialJson)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                // Only called with a non-empty list, because queryAccountInfo never hides its
                // progress dialog when given no states.
                val accounts = AccountUtils.loadAccounts(applicationContext)
                if (!accounts.isEmpty()) {
                    queryAccountInfo(accounts)
                }
            } else {
                val accounts = AccountUtils.loadAccounts(applicationContext)
                if (!accounts.isEmpty()) {
                    queryAccountInfo(accounts)
                }
            }
            // If anything above throws, the outer catch skips this block and the list view is left
            // without an adapter.
            accountAdapter = SsoAccountAdapter(this, this)
            accountListView.adapter = accountAdapter
            accountAdapter?.notifyDataSetChanged()
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
        // Reads the extra again with default 0 rather than using fromPage; the two agree whenever
        // the extra is present.
        if (intent.getIntExtra("from_page", 0) == 125) {
            if (supportActionBar != null) {
                supportActionBar!!.s(16)
                supportActionBar!!.o()
            }
        }
    }
    /**
     * Builds the dialog for each known id; any other id returns null, and the framework then shows
     * nothing.
     */
    override fun onCreateDialog(dialogId: Int): Dialog? {
        val inflater = layoutInflater
        when (dialogId) {
            1020 -> {
                val builder0 = DialogBuilder(this)
                builder0.setTitle(R.string.action_bar_unregister)
                builder0.setMessage(R.string.unregister_dialog_message)
                // Unlike the other dialogs, this one cannot be dismissed by touching outside it.
                builder0.canceledOnTouchOutside  = false
                builder0.setNegativeButton(R.string.ok, SsoLoginDialogClickListener(this, 2))
                builder0.setPositiveButton(R.string.cancel, SsoLoginDialogClickListener(this, 3))
                builder0.keyListener = DismissKeyListener(2)
                return builder0.create()
            }
            1019 -> {
                val builder1 = DialogBuilder(this)
                builder1.setTitle(R.string.action_bar_register)
                builder1.setMessage(R.string.register_dialog_message)
                builder1.canceledOnTouchOutside  = true
                builder1.setNegativeButton(R.string.ok, SsoLoginDialogClickListener(this, 0))
                builder1.setPositiveButton(R.string.cancel, SsoLoginDialogClickListener(this, 1))
                builder1.keyListener = DismissKeyListener(4)
                return builder1.create()
            }
            1015 -> {
                val builder2 = DialogBuilder(this)
                builder2.setTitle(R.string.sso_login_failed_title)
                builder2.setMessage(R.string.sso_login_failed_body)
                builder2.canceledOnTouchOutside  = true
                builder2.setNegativeButton(R.string.button_ok, DialogDismissListener(28))
                return builder2.create()
            }
            101 -> {
                val view0 = inflater.inflate(R.layout.main_job_offline_dialog, null)
                (view0.findViewById<View>(R.id.message) as TextView).setText(R.string.sso_account_login_fail)
                val urlView1 = view0.findViewById<View>(R.id.description_label) as SupportDetailLink
                // The key follows errorCode; for example, 95000519 gives "SI2", and any unlisted
                // code gives an empty key.
                val signInKey = when (errorCode) {
                    95000518 -> "SI1"
                    95000519 -> "SI2"
                    95000606 -> "SI3"
                    else -> ""
                }
                // The support link is resolved under the "SignIn" topic using that key.
                urlView1.setSupportURL(SupportUrlResolver.resolve(this, "SignIn", signInKey))
                val builder3 = DialogBuilder(this)
                builder3.setTitle(R.string.sso_login_failed_title)
                builder3.customView = view0
                builder3.canceledOnTouchOutside  = true
                builder3.setNegativeButton(R.string.button_ok, FinishActivityDialogListener(this, 1))
                return builder3.create()
            }
            1040 -> {
                val view1 = inflater.inflate(R.layout.main_job_offline_dialog, null)
                (view1.findViewById<View>(R.id.message) as TextView).setText(R.string.err_task_failed_msg)
                val urlView2 = view1.findViewById<View>(R.id.description_label) as SupportDetailLink
                // The detail URL is built from fixed arguments, so this link is the same whatever
                // errorCode holds.
                urlView2.setLinkText(R.string.sso_want_to_know_more, SecurityHelper.buildMoreDetailUrl(this, "Full", "95000630"))
                val builder4 = DialogBuilder(this)
                builder4.setTitle(R.string.sso_login_failed_title)
                builder4.customView = view1
                builder4.canceledOnTouchOutside  = true
                builder4.setNegativeButton(R.string.button_ok, FinishActivityDialogListener(this, 0))
                return builder4.create()
            }
            10031 -> {
                val builder5 = DialogBuilder(this)
                builder5.setTitle(R.string.sso_login_not_allowed_title)
                builder5.setMessage(R.string.sso_login_not_allowed_body)
                builder5.canceledOnTouchOutside  = true
                builder5.setNegativeButton(R.string.button_ok, DismissClickListener(1))
                builder5.keyListener = DismissKeyListener(3)
                return builder5.create()
            }
        }
        return null

    }

    /**
     * Swaps the first menu item's action view for an Edit label; the menu resource must have at
     * least one item, or getItem(0) throws.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_sso_account, menu)

        val unregisterItem = menu.getItem(0)
        val editView = LayoutInflater.from(this)
            .inflate(R.layout.sso_account_action_edit, null) as TextView
        editView.setText(R.string.menu_edit)
        // The toggle listener receives the label view itself, wrapped in the debounce listener.
        editView.setOnClickListener(DebouncedClickListener(EditToggleListener(this, editView)))
        unregisterItem.actionView = editView

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Checked before super.onDestroy, so a cancel is reported for every close that did not go
        // through a navigation exit.
        if (telemetryPending) {
            TelemetryCollectionManager.ssoCancel()
        }

        super.onDestroy()

        dismissProgress()
        // Callbacks are cleared under this activity's toString() value.
        AppAuthManager.clearCallbacks(toString())
        AppUtils.unregisterReceiver(this, loginReceiver)

        val shared = EventBus.getDefault()
        EventBusHolder.unregister(coroutineJob)
    }

    /**
     * Broadcasts success with from_page, then opens a screen chosen by fromPage: 102
     * LostDeviceProtection, 101 ParentalControls, 105/112/113 the main entry, 104 the main entry
     * brought to front, and 106 LicenseExtend. Any other value starts nothing but still finishes.
     */
    fun redirectByFromPage() {
        val broadcastIntent = Intent("com.tmmssuite.consumer.login.success")
        broadcastIntent.putExtra("from_page", this.fromPage)
        val logFlag = AppUtils.logFlag
        Logger2.sendBroadcast(this, broadcastIntent)
        val finalIntent: Intent
        if (fromPage == 102) {
            finalIntent = Intent()
            finalIntent.setClass(this, LostDeviceProtectionActivity::class.java)
            startActivity(finalIntent)
        } else if (fromPage == 101) {
            finalIntent = Intent(this, ParentalControlsActivity::class.java)
            startActivity(finalIntent)
        } else if (fromPage == 105) {
            finalIntent = Intent(this, TmmsSuiteComMainEntry::class.java)
            startActivity(finalIntent)
        } else if (fromPage == 104) {
            finalIntent = Intent(this, TmmsSuiteComMainEntry::class.java)
            finalIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
            finalIntent.putExtra("from_page", 104)
            startActivity(finalIntent)
            // Runs 500 ms later on mainHandler, after finish() below has already been called; the
            // runnable still holds this activity.
            mainHandler.postDelayed(TaskRunnable(this, 28), 500)
        } else if (fromPage == 106) {
            finalIntent = Intent()
            finalIntent.setClass(this, LicenseExtend::class.java)
            startActivity(finalIntent)
        } else if (fromPage == 112 || fromPage == 113) {
            finalIntent = Intent(this, TmmsSuiteComMainEntry::class.java)
            startActivity(finalIntent)
        }
        telemetryPending = false
        finish()
    }


    /**
     * Shows progress, resets the batch, and starts one query per non-empty token. For example,
     * three states whose second token is null give two queries, pendingQueries size 2, and
     * isLastItem true.
     */
    fun queryAccountInfo(accessTokenList: ArrayList<OIDCState>) {
        showProgressDialog()
        pendingQueries.clear()
        isLastItem = false
        for (i in accessTokenList.indices) {
            val currAT = accessTokenList[i].accessToken
            if (i == (accessTokenList.size - 1)) {
                isLastItem = true
            }
            if (!TextUtils.isEmpty(currAT)) {
                Logger2.info("SsoLoginUI", "current access token is not null, start query account info")
                val context = networkJobManager.startQueryAccountInfo(currAT)
                pendingQueries.add(context)
                // The !! cannot fail because isEmpty returned false, which also rules out null.
                tokenByQuery[context] = currAT!!
            }
        }
    }

    /**
     * Returns false when either the connectivity service or the active network info is null;
     * otherwise it returns the network's isConnected flag.
     */
    fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (connectivityManager != null) {
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            if (activeNetworkInfo != null) {
                val connected = activeNetworkInfo.isConnected
                Logger2.debug("TransferLicenseList", "Netowrk status is $connected")
                return connected
            }
        }
        return false
    }

    /**
     * Replaces any existing dialog with a non-cancelable, indeterminate one that dims the window
     * behind it by half; exceptions while setting it up or showing it are printed and ignored.
     */
    fun showProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = ProgressDialog(this)
        try {
            progressDialog!!.setMessage(getString(R.string.sso_login_processing))
            progressDialog!!.setCancelable(false)
            progressDialog!!.isIndeterminate = true
            // Dimming is applied only when the dialog already has a window; show() is attempted
            // either way.
            if (progressDialog!!.window != null) {
                progressDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                progressDialog!!.window!!.setDimAmount(0.5f)
            }
            progressDialog!!.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


}
