/*
 * Runs the screen where the user types a 20-character activation key into five 4-character fields,
 * and then moves them on to sign-in, license transfer or the main screen. One instance listens to
 * text changes, focus changes and editor actions on all five fields, and it tracks the focused
 * field in focusedEditTextId. afterTextChanged uses that id to split a pasted key, to move focus
 * forward, or to schedule a delayed check message on handler. onCreate subscribes to event-bus
 * events through job and registers receiver for request broadcasts, and onDestroy undoes both.
 * Dialogs are built by numeric id in onCreateDialog and opened with showDialog. The navigation
 * methods read mInputAK, mAccountName, mIsOverSeat and mActivateCodeType.
 */
package com.pelsavio.tmmssuite.consumer.license.ui

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.coroutine.EventBusHolder
import app.crash2.AccountEvent
import app.crash2.ActivationResultEvent
import app.debug.CancelListener
import app.debug.DialogDismissClick
import app.dialog2.DialogBuilder
import app.guard.SecurityHelper
import app.guide.listener.DebouncedClickListener
import app.log.Logger2
import app.login.listeners.DialogBackKeyListener
import app.messages.DispatchHandler
import app.onboarding.EditionType
import app.onboarding.EnabledFeatureList
import app.onboarding.WelcomeIntroPrefs
import app.util.AppUtils
import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.consumer.login.ui.SignInPopupActivity
import com.pelsavio.tmmssuite.consumer.main.ui.EmptyUiMarker
import com.pelsavio.tmmssuite.consumer.main.ui.SwitchAccountActivity
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry
import com.pelsavio.tmmssuite.ikb.SupportDetailLink
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackedActivity
import common.CommonUtils
import app.prefs.PrefsHolder
import support.SupportUrlResolver
import intro.FeatureGate
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import java.util.ArrayList

/**
 * The activity implements the three listener interfaces so that onCreate can attach this same
 * object to every key field.
 */
class InputAKActivity : TrackedActivity(), TextWatcher, View.OnFocusChangeListener,
    TextView.OnEditorActionListener {
    /**
     * Holds the "from_page" extra, or -1 when it is missing, and is read again in onResume. The
     * value 111 makes onResume restore a saved key.
     */
    var mFromPage = -1
    var mLastFromPage = -1
    /**
     * The key passed to the license extension, the sign-in flow and the account-switch screen.
     */
    var mInputAK = ""
    lateinit var buttonActivate: Button
    lateinit var tvError: TextView
    /**
     * Holds the fields in the order ak1 to ak5. Index i shows characters i*4 up to 4*(i+1) of a
     * 20-character key.
     */
    lateinit var inputCodeFields: ArrayList<EditText>
    /**
     * goToTransferLicense uses this flag to choose between starting the extension request and
     * showing dialog 272 or 273.
     */
    var mIsOverSeat = false
    var mActivateCodeType: String? = null
    var mAccountName: String? = null
    var mSessionToken: String? = null

    lateinit var jobManager: NetworkJobManager
    lateinit var detailLinkText: SupportDetailLink
    /**
     * Set when the sign-in result sends the user on to the main UI or to transfer; onResume clears
     * it.
     */
    var returnFromActionView = false
    /**
     * Receives the delayed MSG_CHECK_ACTIVATE_CODE messages that afterTextChanged posts and
     * cancels.
     */
    val handler = DispatchHandler(this, 13)
    /**
     * Every bus subscription is tied to this job, so the single EventBusHolder.unregister(job)
     * call in onDestroy removes all of them.
     */
    val job: CompletableJob = Job()
    /**
     * Registered in onCreate with the request-result actions and unregistered in onDestroy.
     */
    val receiver = InputAKResultReceiver(this)

    // id of the focused key field, 0 when none of them has focus
    var focusedEditTextId = 0
    /**
     * Read from the "from_oot" extra. When true and the edition is FULL or LITE, goToMainUI
     * launches FeatureGate with request 721 instead of the main entry.
     */
    var isOOT = false

    @JvmField
    var activateCodeInfo: NetworkJobManager.ActivateCodeInfo? = null

    /**
     * dismissDialog throws when dialog 263 was never shown through showDialog. Catching the
     * exception lets callers use this method in any state.
     */
    fun dismissProgressDialog() {
        try {
            dismissDialog(263)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Always reports false as the first argument and forwards the key unchanged, with the code
     * details taken from activateCodeInfo when it is present.
     */
    fun trackActivation(key: String?) {
        if (activateCodeInfo != null) {
            FireBaseTracker.getInstance(this).trackKeyActivation(
                false,
                activateCodeInfo!!.ActivateCodeType,
                activateCodeInfo!!.ActivateCodeChannel,
                activateCodeInfo!!.IsUsed,
                activateCodeInfo!!.IsOverSeat,
                key
            )
        } else {
            FireBaseTracker.getInstance(this).trackKeyActivation(
                false,
                null,
                null,
                false,
                false,
                key
            )
        }
    }

    /**
     * Request 2001 comes from goToSignIn: result 103 goes to the main UI, 100 goes to transfer,
     * and any other result does nothing. Request 721 comes from the FeatureGate launch in
     * goToMainUI; it passes any granted permissions back, sets key_need_enable_noti_scan, and
     * finishes with RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2001) {
            if (103 == resultCode) {
                returnFromActionView = true
                Logger2.debug(TAG, "is full license, goToMainUIandShowToast()")
                goToMainUI()
            } else if (100 == resultCode) {
                returnFromActionView = true
                Logger2.debug(TAG, "goToTransferLicenseFlow()")
                goToTransferLicense()
            }
        } else if (requestCode == 721) {
            val mIntent = Intent()
            if (data != null) {
                val permissions = data.getStringArrayListExtra("granted_permissions")
                mIntent.putExtra("granted_permissions", permissions)
            }
            mIntent.putExtra("key_need_enable_noti_scan", true)
            setResult(RESULT_OK, mIntent)
            finish()
        }
    }

    override fun onBackPressed() {
        // When this is the last activity in the task, it opens the main entry instead of leaving
        // the app with nothing behind it.
        if (SecurityHelper.isCesspEnabled() && isTaskRoot) {
            val i = Intent(this, TmmsSuiteComMainEntry::class.java)
            startActivity(i)
            finish()
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, true)
        setContentView(R.layout.activity_activate_license)
        supportActionBar!!.setTitle(R.string.onboarding_input_key_change_title)

        TelemetryCollectionManager.inputKeyPageView()

        isOOT = intent.getBooleanExtra("from_oot", false)

        // ActivationResultEvent and EmptyUiMarker only close the progress dialog. AccountEvent
        // chooses sign-in when isSignIn is set and full activation otherwise.
        EventBusHolder.getBus().subscribe(job, ActivationResultEvent::class.java) { _ ->
            dismissProgressDialog()
        }
        EventBusHolder.getBus().subscribe(job, AccountEvent::class.java) { event ->
            if (event.isSignIn) {
                goToSignIn()
            } else {
                onFullLicenseActivated()
            }
        }
        EventBusHolder.getBus().subscribe(job, EmptyUiMarker::class.java) { _ ->
            dismissProgressDialog()
        }
        EventBusHolder.getBus().subscribe(job, EnabledFeatureList::class.java) { event ->
            InputAKLambda(this, 2).invoke(event)
        }

        mFromPage = intent.getIntExtra("from_page", -1)
        Logger2.debug(TAG, "input ak, on create, mFromPage is $mFromPage")
        jobManager = NetworkJobManager.getInstance(this)
        buttonActivate = findViewById(R.id.btn_activate)
        tvError = findViewById(R.id.tv_input_ak_error)
        // The order in which the fields are added sets the index mapping used by the split in
        // afterTextChanged and by the restore in onResume.
        inputCodeFields = ArrayList()
        inputCodeFields.add(findViewById(R.id.ak1))
        inputCodeFields.add(findViewById(R.id.ak2))
        inputCodeFields.add(findViewById(R.id.ak3))
        inputCodeFields.add(findViewById(R.id.ak4))
        inputCodeFields.add(findViewById(R.id.ak5))

        detailLinkText = findViewById(R.id.update_detail)

        findViewById<TextView>(R.id.tv_eula_tip).text = Html.fromHtml(
            getString(
                R.string.onboarding_connected_page_legal_text_eula,
                SecurityHelper.buildMoreDetailUrl(this, "Full", "EULA")
            )
        )
        // Without LinkMovementMethod, the link inside the HTML text would not react to taps.
        findViewById<TextView>(R.id.tv_eula_tip).movementMethod =
            LinkMovementMethod.getInstance()
        tvError.visibility = View.GONE
        val ivWelcomeLine3: TextView = findViewById(R.id.iv_welcome_line3)
        val ivILicenseKey: TextView = findViewById(R.id.iv_i_have_a_license_key)
        // Swaps the third welcome line for one of two variants; when neither condition holds, the
        // layout text stays.
        if (SecurityHelper.isCesspEnabled()) {
            ivWelcomeLine3.setText(R.string.welcome_change_license_char_1)
        } else if (jobManager.isBBY()) {
            ivWelcomeLine3.setText(R.string.welcome_change_license_char_2)
        }

        // Because all five fields share these listeners, afterTextChanged cannot tell which field
        // changed and relies on focusedEditTextId.
        for (et in inputCodeFields) {
            et.onFocusChangeListener = this
            et.addTextChangedListener(this)
            et.setOnEditorActionListener(this)
        }
        if (SecurityHelper.isCesspEnabled()) {
            val textView = findViewById<TextView>(R.id.how_to_get_license)
            textView.visibility = View.VISIBLE
            textView.setOnClickListener(DebouncedClickListener(HowToGetAKClickListener(this)))
        }

        // Success and error broadcasts of the extension, code-info, credential, token and auth-key
        // requests all reach the single receiver.
        val filter = IntentFilter()
        filter.addAction("com.pelsavio.tmmssuite.ExtendLicenseByACRequest.succ")
        filter.addAction("com.pelsavio.tmmssuite.ExtendLicenseByACRequest.erro")
        filter.addAction("com.pelsavio.tmmssuite.GetActivateCodeInfoRequest.erro")
        filter.addAction("com.pelsavio.tmmssuite.GetActivateCodeInfoRequest.succ")
        filter.addAction("com.pelsavio.tmmssuite.QueryCredentialFromInputAK.succ")
        filter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")
        filter.addAction("com.pelsavio.GetAuthKeyByCredentialRequest.succ")
        filter.addAction("com.pelsavio.GetAuthKeyByCredentialRequest.erro")
        Logger2.registerReceiver(this, receiver, filter)


        buttonActivate.setOnClickListener(DebouncedClickListener(ActivateCodeClickListener(this)))
    }

    /**
     * Builds the managed dialog for each id given to showDialog, and returns null for any other
     * id. The activity builds a managed dialog the first time it is shown and reuses it
     * afterwards, so values such as mAccountName in 1101 are read at first display.
     */
    override fun onCreateDialog(id: Int, args: Bundle?): Dialog? {
        var dialog: Dialog? = null
        when (id) {
            // A non-cancelable indeterminate progress dialog; only dismissProgressDialog closes
            // it.
            263 -> {
                val progressDialog = ProgressDialog(this)
                progressDialog.setMessage(getString(R.string.cloud_in_progress))
                progressDialog.isIndeterminate = true
                progressDialog.setCancelable(false)
                dialog = progressDialog
            }
            264 -> {
                val builder = DialogBuilder(this)
                builder.setTitle(R.string.activation_success_title)
                builder.setMessage(R.string.activation_success_message)
                builder.canceledOnTouchOutside = true
                builder.setNegativeButton(
                    R.string.dialogs_ok,
                    DialogDismissClick(12)
                )
                dialog = builder.create()
            }
            // Shown by goToTransferLicense when the key is over seat and its type is not "AK". Its
            // text and the neutral label depend on isCesspEnabled, and its buttons and keys go to
            // the InputAK listeners.
            272 -> {
                val builder = DialogBuilder(this)
                builder.setTitle(2131887606)
                builder.message = resources.getString(
                    if (SecurityHelper.isCesspEnabled()) 2131887602 else 2131887601
                )
                builder.setNegativeButton(
                    2131887603,
                    InputAKClickListener(this, 1)
                )
                builder.setNeutralButton(
                    if (SecurityHelper.isCesspEnabled()) 2131887605 else 2131887604,
                    InputAKClickListener(this, 0)
                )
                builder.keyListener = InputAKKeyListener(this, 0)
                dialog = builder.create()
            }
            // Shown by goToTransferLicense when the key is over seat and its type is "AK".
            273 -> {
                val builder = DialogBuilder(this)
                builder.setTitle(2131886705)
                builder.setMessage(2131886704)
                builder.canceledOnTouchOutside = true
                builder.cancelListener = CancelListener(2)
                builder.setNegativeButton(
                    R.string.dialogs_ok,
                    InputAKClickListener(this, 2)
                )
                builder.setPositiveButton(
                    2131886632,
                    DialogDismissClick(14)
                )
                builder.keyListener = DialogBackKeyListener(2)
                dialog = builder.create()
            }
            // Shows a server-failure message with a support link in a custom view; OK and the key
            // listener both go to InputAK handlers.
            275 -> {
                Logger2.info("MainUIHelper", "showLicenseServerUnreachedDialog from AK")

                // process the server connection failed dialog
                val v = layoutInflater.inflate(R.layout.server_conn_error_dialog, null)
                val tv = v.findViewById<TextView>(2131363999)
                val link = v.findViewById<SupportDetailLink>(2131362545)
                val s = SupportUrlResolver.getSupportUrl(this, "Service", "SV1")
                tv.setText(R.string.cloud_failed_message)
                link.setSupportURL(s)

                val builder = DialogBuilder(this)
                builder.setTitle(R.string.cloud_failed_title)
                builder.customView = v
                builder.canceledOnTouchOutside = true
                builder.setNegativeButton(
                    R.string.dialogs_ok,
                    InputAKClickListener(this, 4)
                )
                builder.keyListener = InputAKKeyListener(this, 1)
                dialog = builder.create()
            }
            1016 -> {
                val builder = DialogBuilder(this)
                builder.setTitle(R.string.cloud_failed_title)
                builder.setMessage(R.string.cloud_failed_message)
                builder.setNegativeButton(
                    R.string.dialogs_ok,
                    DialogDismissClick(13)
                )
                dialog = builder.create()
            }
            // Asks for confirmation before a transfer, filling the message first with jobManager's
            // account and then with mAccountName.
            1101 -> {
                val message = String.format(
                        resources.getString(R.string.transfer_license_confirmation_message),
                        jobManager.getAccount(), mAccountName
                )
                val build = DialogBuilder(this)
                build.setTitle(R.string.transfer_license_confirmation_title)
                build.message = message
                build.setNegativeButton(
                    R.string.change_license_transfer,
                    InputAKClickListener(this, 3)
                )
                build.setPositiveButton(
                    R.string.dlglbl_cancel,
                    DialogDismissClick(15)
                )
                build.keyListener = DialogBackKeyListener(3)
                dialog = build.create()
            }
        }
        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()

        // The bus subscriptions are dropped before the receiver, so no event callback can run on
        // the destroyed activity.
        EventBusHolder.unregister(job)


        // Any failure to unregister is printed and swallowed so that destruction carries on.
        try {
            AppUtils.unregisterReceiver(this, receiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * NEXT moves to the following field and DONE hides the keyboard. Returning true for every
     * action stops the IME's default handling.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_NEXT -> moveFocusToNext(v!!)
            EditorInfo.IME_ACTION_DONE -> hideKeyboard(v!!)
            else -> {
            }
        }
        return true
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Ignores s, reads the focused field instead, and strips everything except letters and digits.
     * Example: pasting "ABCD-EFGH-IJKL-MNOP-QRST" leaves 20 characters, which are spread as ABCD,
     * EFGH, IJKL, MNOP, QRST into ak1 to ak5. Lengths other than 20, 5, 4 and 3 do nothing.
     */
    override fun afterTextChanged(s: Editable?) {
        if (focusedEditTextId != 0) {
            val textContent = findViewById<EditText>(focusedEditTextId).text
            if (textContent == null) {
                return
            }

            val tmpText = textContent.toString()
            val text = tmpText.replace("[^0-9a-zA-Z]".toRegex(), "")
            // The keyboard is hidden and focus moves to the activate button before the five
            // setText calls, which fire this watcher again.
            if (text.length == 20) {
                if (focusedEditTextId != 0) {
                    hideKeyboard(findViewById(focusedEditTextId))
                }

                for (i in 0..4) {
                    inputCodeFields[i].setText(
                        text.subSequence(
                            i * 4,
                            4 * (i + 1)
                        )
                    )
                }
            } else if (text.length == 4) {
                if (focusedEditTextId != 0) {
                    if (focusedEditTextId != R.id.ak1) {
                        moveFocusToNext(findViewById(focusedEditTextId))
                    } else {
                        if (handler.hasMessages(MSG_CHECK_ACTIVATE_CODE)) {
                            handler.removeMessages(MSG_CHECK_ACTIVATE_CODE)
                        }
                        val message = Message()
                        message.what = MSG_CHECK_ACTIVATE_CODE
                        message.obj = text
                        handler.sendMessageDelayed(message, CHECK_DELAYED_INTERVAL.toLong())
                    }
                }

            } else if (text.length == 5) {
                if (focusedEditTextId != 0) {
                    if (focusedEditTextId == R.id.ak1) {
                        if (handler.hasMessages(MSG_CHECK_ACTIVATE_CODE)) {
                            handler.removeMessages(MSG_CHECK_ACTIVATE_CODE)
                        }
                        setFirstFieldText(findViewById(focusedEditTextId), text.substring(0, 4))
                    }
                }
            } else if (text.length == 3 && focusedEditTextId != 0) {
                if (focusedEditTextId == R.id.ak1) {
                    if (handler.hasMessages(MSG_CHECK_ACTIVATE_CODE)) {
                        handler.removeMessages(MSG_CHECK_ACTIVATE_CODE)
                    }
                }
            }

        }
    }

    /**
     * Only the five key fields set the id. Any other view gaining focus, or any field losing it,
     * resets the id to 0, which makes afterTextChanged return at once.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val id = v!!.id
        if (hasFocus && (id == R.id.ak1 || id == R.id.ak2 || id == R.id.ak3 || id == R.id.ak4 || id == R.id.ak5)) {
            focusedEditTextId = id
            return
        }

        focusedEditTextId = 0
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Uses the same main-entry rule as onBackPressed, except when the screen was opened from
        // premium features.
        if (id == android.R.id.home) {
            if (SecurityHelper.isCesspEnabled() && isTaskRoot && !intent.getBooleanExtra("intent_extra_from_premium_features", false)) {
                startActivity(Intent(this, TmmsSuiteComMainEntry::class.java))
                finish()
            } else {
                AppUtils.navigateBack(this)
            }

            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * For from_page 111, restores the "input_ak" preference by splitting it on "-" with trailing
     * empty parts dropped. Example: "ABCD-EFGH" fills ak1 and ak2, and focus then moves to ak2.
     */
    override fun onResume() {
        super.onResume()
        mFromPage = intent.getIntExtra("from_page", -1)
        Logger2.debug(TAG, "onResume: mFromPage is: $mFromPage")
        if (mFromPage == 111) {
            val ak = PrefsHolder.prefs.getString("input_ak", "")
            if (ak != "") {
                val strs = ak!!.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                var i = 0
                for (str in strs) {
                    inputCodeFields[i].setText(str)
                    i++
                }

                inputCodeFields[1].requestFocus()
            }
        }
        // The flag only has to be cleared here; nothing else in this method depends on it.
        if (!returnFromActionView) {
            return
        }
        returnFromActionView = false
    }

    /**
     * Hides the keyboard using the given view's window token, then moves focus to the activate
     * button.
     */
    fun hideKeyboard(v: View) {
        val token = v.windowToken
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(token, 0)
        buttonActivate.requestFocus()
    }

    /**
     * Does nothing unless v has focus. Each field passes focus to the next one, and ak5 hides the
     * keyboard instead.
     */
    fun moveFocusToNext(v: View) {
        if (!v.isFocused) {
            return
        }

        val id = v.id
        if (id == R.id.ak1) {
            val nextEditText = findViewById<EditText>(R.id.ak2)
            nextEditText.requestFocus()

            // After focus has moved to ak2, ak1 is cut to its first four characters when it holds
            // more.
            val firstEditText = v as EditText
            val tmpText = firstEditText.text
            if (tmpText.length > 4) {
                firstEditText.setText(tmpText.subSequence(0, 4))
            }
        } else if (id == R.id.ak2) {
            val nextEditText = findViewById<EditText>(R.id.ak3)
            nextEditText.requestFocus()
        } else if (id == R.id.ak3) {
            val nextEditText = findViewById<EditText>(R.id.ak4)
            nextEditText.requestFocus()
        } else if (id == R.id.ak4) {
            val nextEditText = findViewById<EditText>(R.id.ak5)
            nextEditText.requestFocus()
        } else if (id == R.id.ak5) {
            hideKeyboard(findViewById(R.id.ak5))
        }
    }

    /**
     * For any field other than ak1, this behaves as moveFocusToNext. For ak1 it moves focus to
     * ak2, then writes text only when the field holds more than four characters and text is
     * exactly four long.
     */
    fun setFirstFieldText(v: View, text: String) {
        if (!v.isFocused) {
            return
        }

        val id = v.id
        if (id != R.id.ak1) {
            moveFocusToNext(v)
            return
        }

        val nextEditText = findViewById<EditText>(R.id.ak2)
        nextEditText.requestFocus()

        val firstEditText = v as EditText
        val tmpText = firstEditText.text
        if (tmpText.length > 4 && text.length == 4) {
            firstEditText.setText(text)
        }
    }

    /**
     * Hands the current key, account, code type and over-seat flag to the switch-account screen,
     * then closes this one.
     */
    fun goToSwitchAccount() {
        val intent = Intent(this, SwitchAccountActivity::class.java)
        intent.putExtra("linked_account", mAccountName)
        intent.putExtra("ActivateCodeType", mActivateCodeType)
        intent.putExtra("isOverSeat", mIsOverSeat)
        intent.putExtra("input_ak", mInputAK)
        startActivity(intent)
        finish()
    }

    fun onFullLicenseActivated() {
        // Closes the progress dialog before starting the sign-in flow with code 103 and the
        // entered key.
        dismissProgressDialog()
        WelcomeIntroPrefs.isMainUiShown()
        CommonUtils.startSignInFlow(
            this,
            103,
            null,
            0,
            mInputAK
        )
    }

    fun goToSignIn() {
        val mSignIn = Intent(this, SignInPopupActivity::class.java)
        val bundle = Bundle()
        bundle.putBoolean("sign_in", true)
        bundle.putString("account", mAccountName)
        mSignIn.putExtras(bundle)
        // Its result comes back to onActivityResult under request 2001.
        startActivityForResult(mSignIn, 2001)
    }

    fun goToTransferLicense() {
        // When the key is not over seat, the extension request starts and the progress dialog
        // stays open. Otherwise the dialog closes and 273 is shown for type "AK"; any other type,
        // including null, stores the key in pendingInputKey and shows 272.
        if (!mIsOverSeat) {
            jobManager.startExtendLicenseByAK(false, mInputAK)
        } else {
            dismissProgressDialog()
            if (mActivateCodeType == "AK") {
                showDialog(273)
            } else {
                pendingInputKey = mInputAK
                showDialog(272)
            }
        }
    }

    fun goToMainUI() {
        // When activationInProgress is true, the whole body is skipped. The flag is then reset to
        // false in either case, so a true value blocks exactly one call.
        if (!activationInProgress) {
            PrefsHolder.prefs.putBoolean("have_all_permission", true)

            Toast.makeText(applicationContext, getString(2131888474), Toast.LENGTH_LONG).show()

            TelemetryCollectionManager.activationLogin()

            dismissProgressDialog()

            val editionType = ABTest.welcomeIntroMode()
            // With isOOT set and a FULL or LITE edition, the flow goes to FeatureGate, whose
            // result comes back under request 721. Otherwise the main entry opens with from_page
            // 103 and this screen finishes.
            if (isOOT && (editionType == EditionType.FULL || editionType == EditionType.LITE)) {
                FeatureGate.launch(this, 721, "input_key", true)
            } else {
                val entry = Intent(this, TmmsSuiteComMainEntry::class.java)
                entry.putExtra("from_page", 103)
                startActivity(entry)
                finish()
            }
        }
        activationInProgress = false
    }

    companion object {
        @JvmField
        val TAG: String = Logger2.tagOf(InputAKActivity::class.java)
        private const val MSG_CHECK_ACTIVATE_CODE = 100
        /**
         * The delay, in milliseconds, between a full first group in ak1 and its check message.
         */
        private const val CHECK_DELAYED_INTERVAL = 1500

        /**
         * Lives on the companion, so its value outlasts this activity instance. It is set just
         * before dialog 272 is shown.
         */
        @JvmField
        var pendingInputKey = ""

        /**
         * Lives on the companion and is shared by all instances; goToMainUI reads it and then
         * resets it.
         */
        @JvmField
        var activationInProgress = false

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, InputAKActivity::class.java)
            intent.putExtra("from_page", 110)
            context.startActivity(intent)
        }
    }
}
