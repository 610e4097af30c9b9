/*
 * Presents an activity with an action bar title, two buttons with two-line labels and a terms
 * link, and sends debounced clicks from all three to one shared handler. onCreate subscribes to
 * CredentialQueryEvent on the event bus under this instance's job and registers receiver for two
 * broadcast actions. onDestroy disposes the job, unregisters the receiver, closes any progress
 * dialog and clears auth callbacks for this instance. BillingManager.enabled is set while the
 * activity is resumed and cleared on pause or window detach.
 */
package com.pelsavio.tmmssuite.consumer.createaccount.ui

import com.pelsavio.tmmspersonal.R

import app.dialog.DialogButtonListener
import app.coroutine.EventBusHolder
import app.receiver.DispatchFunction
import app.receiver.MultiActionReceiver
import app.log.AppLog
import app.account.listeners.SetUpAccountPageClickListener
import app.billing.BillingManager
import app.crash2.AppAuthManager
import app.billing.CredentialQueryEvent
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
import android.widget.Button
import android.widget.TextView

import com.pelsavio.tmmssuite.tracker.TrackedActivity

open class SetUpAccountPageActivity : TrackedActivity() {
    companion object {
        @JvmField
        val TAG: String = AppLog.makeTag(SetUpAccountPageActivity::class.java)
    }

    /**
     * Assigned in onCreate right after setContentView; any access before that throws.
     */
    lateinit var primaryButton: Button
    lateinit var secondaryButton: Button
    @JvmField
    var progressDialog: ProgressDialog? = null
    @JvmField
    val receiver = MultiActionReceiver(this, 14)
    @JvmField
    val clickHandler = SetUpAccountPageClickListener(this)
    @JvmField
    val job: CompletableJob = Job()

    /**
     * The field is cleared after dismissing, so repeated calls from onDestroy and
     * onDetachedFromWindow dismiss the dialog at most once.
     */
    fun dismissProgressDialog() {
        progressDialog?.let {
            it.dismiss()
            progressDialog = null
        }
    }

    public final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup_account_page)
        primaryButton = findViewById(R.id.dlg_btn_primary)
        secondaryButton = findViewById(R.id.dlg_btn_secondary)
        primaryButton.setOnClickListener(DebouncedClickListener(clickHandler))
        secondaryButton.setOnClickListener(DebouncedClickListener(clickHandler))
        // The !! calls throw NullPointerException if the activity's theme provides no support
        // action bar.
        supportActionBar!!.setTitle(getString(R.string.title_create_account))
        // Up navigation is hidden, and because onBackPressed is empty, the page offers no built-in
        // way back.
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        EventBusHolder.getBus().subscribe(job, CredentialQueryEvent::class.java, DispatchFunction(this, 3))
        var cs = EnumMappers.concat3(
            getString(R.string.dlg_description_set_up_account),
            "\n",
            getString(R.string.button_create_account)
        )
        var ss = SpannableStringBuilder(cs)
        var sb = StyleSpan(Typeface.BOLD)
        // Bold covers indices 0 up to the description's length; with a 15-character description,
        // indices 0–14 are bold and the rest of the label is plain.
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
        // The login label is bolded the same way, for exactly account_granted.length leading
        // characters.
        ss.setSpan(sb, 0, getString(R.string.account_granted).length, 0)

        secondaryButton.text = ss
        primaryButton.text = primaryText

        findViewById<TextView>(R.id.txt_term_conditions).setOnClickListener(DebouncedClickListener(clickHandler))

        // Credential query result broadcasts
        val intent = IntentFilter().apply {
            // Only these two actions reach receiver; the setupaccount.finish action that
            // SetUpAccountDialog listens for is not registered here.
            addAction("com.pelsavio.tmmssuite.QueryCredentialFromSetupAccountActivity.succ")
            addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")
        }
        AppLog.registerReceiverCompat(this, receiver, intent)

    }

    public final override fun onCreateDialog(id: Int, args: Bundle?): Dialog? {
        return when (id) {
            // Only id 1016 yields an AlertDialog, and any other id returns null.
            1016 -> {
                AlertDialog.Builder(this)
                    .setTitle(R.string.title_unfortunately)
                    .setMessage(R.string.message_tmms_10370)
                    .setPositiveButton(R.string.dlg_button_ok, DialogButtonListener(14))
                    .create()
            }
            else -> null
        }
    }

    public final override fun onDestroy() {
        super.onDestroy()
        EventBusHolder.dispose(job)
        // A failed unregister is only logged by printStackTrace, so the progress dialog and auth
        // callbacks are still cleaned up.
        try {
            AppUtils.unregisterReceiver(this, receiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        dismissProgressDialog()
        // This drops the callbacks stored under this instance's toString() key.
        AppAuthManager.clearCallbacks(toString())
    }

    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        dismissProgressDialog()

        BillingManager.enabled = false
    }

    public final override fun onPause() {
        super.onPause()

        // Pausing clears the shared flag, and onResume sets it again.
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
