/*
 * Shows a title-less, dialog-style screen with two buttons and a terms link, and sends debounced
 * clicks from all three to one shared click handler. onCreate subscribes to AccountEvent on the
 * event bus under this instance's job and registers finishReceiver for three broadcast actions.
 * onDestroy undoes both, closes any progress dialog and clears auth callbacks for this instance.
 * The global BillingManager.enabled flag is on while the screen is resumed and off after a pause
 * or window detach.
 */
package com.pelsavio.tmmssuite.consumer.createaccount.ui

import com.pelsavio.tmmspersonal.R

import app.dialog.DialogButtonListener
import app.coroutine.EventBusHolder
import app.receiver.DispatchFunction
import app.receiver.MultiActionReceiver
import app.log.AppLog
import app.account.listeners.SetUpAccountDialogClickListener
import app.billing.BillingManager
import app.crash2.AccountEvent
import app.crash2.AppAuthManager
import app.util.AppUtils
import app.guide.listener.DebouncedClickListener
import app.text2.EnumMappers

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.pelsavio.tmmssuite.tracker.BaseActivity

open class SetUpAccountDialog : BaseActivity() {
    companion object {
        @JvmField
        val TAG: String = AppLog.makeTag(SetUpAccountDialog::class.java)
    }

    /**
     * Both buttons are assigned in onCreate; reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var primaryButton: Button
    lateinit var secondaryButton: Button
    @JvmField
    var progressDialog: ProgressDialog? = null
    @JvmField
    val clickHandler = SetUpAccountDialogClickListener(this)
    @JvmField
    val finishReceiver = MultiActionReceiver(this, 13)
    /**
     * The event-bus subscription is tied to this per-instance job, and onDestroy passes the job to
     * EventBusHolder.dispose.
     */
    @JvmField
    val job: CompletableJob = Job()


    /**
     * The field is set to null after dismissing, so when onDestroy and onDetachedFromWindow both
     * call this, the later call finds nothing and does nothing.
     */
    fun dismissProgressDialog() {
        progressDialog?.let {
            it.dismiss()
            progressDialog = null
        }
    }

    public final override fun onCreate(savedInstanceState: Bundle?) {
        // This must come before setContentView, because Android rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_setup_account)
        EventBusHolder.getBus().subscribe(job, AccountEvent::class.java, DispatchFunction(this, 2))
        primaryButton = findViewById(R.id.dlg_btn_primary)
        secondaryButton = findViewById(R.id.dlg_btn_secondary)
        primaryButton.setOnClickListener(DebouncedClickListener(clickHandler))
        secondaryButton.setOnClickListener(DebouncedClickListener(clickHandler))
        // Together with the empty onBackPressed, neither a back press nor a tap outside the window
        // closes this screen.
        setFinishOnTouchOutside(false)
        var cs = EnumMappers.concat3(
            getString(R.string.dlg_description_set_up_account),
            "\n",
            getString(R.string.button_create_account)
        )
        var ss = SpannableStringBuilder(cs)
        var sb = StyleSpan(Typeface.BOLD)
        // The bold span runs from 0 to the length of the description string alone, so for a
        // 20-character description, characters 0–19 are bold and everything from index 20 on stays
        // regular.
        ss.setSpan(
            sb,
            0,
            getString(R.string.dlg_description_set_up_account).length,
            0
        )
        val primaryText = ss
        cs = EnumMappers.concat3(
            getString(R.string.account_granted),
            "\n",
            getString(R.string.button_log_in)
        )
        ss = SpannableStringBuilder(cs)
        sb = StyleSpan(Typeface.BOLD)
        // The second label follows the same rule, and only the first account_granted.length
        // characters are bold.
        ss.setSpan(sb, 0, getString(R.string.account_granted).length, 0)

        secondaryButton.text = ss
        primaryButton.text = primaryText

        findViewById<TextView>(R.id.txt_term_conditions).setOnClickListener(DebouncedClickListener(clickHandler))

        // Setup finish and credential query result broadcasts
        val intent = IntentFilter().apply {
            addAction("com.pelsavio.tmmssuite.setupaccount.finish")
            addAction("com.pelsavio.tmmssuite.QueryCredentialFromSetupAccountDialog.succ")
            addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")
        }
        AppLog.registerReceiverCompat(this, finishReceiver, intent)
    }

    public final override fun onCreateDialog(id: Int, args: Bundle?): Dialog? {
        return when (id) {
            // Only id 1016 builds a dialog; every other id returns null.
            1016 -> {
                AlertDialog.Builder(this)
                    .setTitle(R.string.title_unfortunately)
                    .setMessage(R.string.message_tmms_10370)
                    .setPositiveButton(R.string.dlg_button_ok, DialogButtonListener(13))
                    .create()
            }
            else -> null
        }
    }

    public final override fun onDestroy() {
        super.onDestroy()
        AppLog.log("setupaccount dialog destory")
        EventBusHolder.dispose(job)
        // An exception from unregistering is only printed, so the remaining cleanup below still
        // runs.
        try {
            AppUtils.unregisterReceiver(this, finishReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        dismissProgressDialog()
        // This removes the callbacks filed under this instance's toString() value.
        AppAuthManager.clearCallbacks(toString())
    }

    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        dismissProgressDialog()

        BillingManager.enabled = false
    }

    public final override fun onPause() {
        super.onPause()

        // The flag is cleared here and on window detach and set again in onResume, so it is true
        // only from a resume until the next pause or detach.
        BillingManager.enabled = false
    }

    public final override fun onResume() {
        super.onResume()

        BillingManager.enabled = true
    }

    final override fun onBackPressed() {
        // Ignore user back press
    }
}
