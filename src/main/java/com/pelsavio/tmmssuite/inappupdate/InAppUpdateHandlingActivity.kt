/*
 * Activity that shows in-app update prompts and closes itself when they end. onCreate stamps the
 * last popup time and cancels one notification. It then either shows the flexible install dialog
 * or, unless a popup cap is reached, asks the app update manager for update info. That info goes
 * to UpdateInfoCallback with a mode chosen from the intent's update type. Results of a launched
 * update flow return through onActivityResult, which logs success and finishes.
 */
package com.pelsavio.tmmssuite.inappupdate

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import app.dialog2.DialogBuilder
import inappupdate.InAppUpdatePrefs
import app.inappupdate.InAppUpdateHelper
import app.inappupdate.UpdateInfoCallback
import app.inappupdate.UpdateInfoHandler
import app.log.Logger2
import com.pelsavio.tmmssuite.tracker.TrackedActivity

class InAppUpdateHandlingActivity : TrackedActivity() {

    companion object {
        /**
         * Intent extra: 1 is logged as immediate and 2 as flexible. Any other value makes onCreate
         * finish at once.
         */
        const val KEY_UPDATE_TYPE = "update_type"
        /**
         * When true, onCreate skips the popup caps and goes straight to the install dialog.
         */
        const val KEY_FLEXIBLE_INSTALL = "flexible_install"
    }

    /**
     * The positive button completes the update, and any dismissal, including the negative button,
     * finishes the activity. Each showing raises flexible_install_popup_count, so after three
     * showings any launch without the flexible-install flag closes at once.
     */
    fun showFlexibleUpdateInstallDialog() {
        Logger2.w("TMMSInAppUpdate", "show flexible update install dialog.")

        val builder = DialogBuilder(this)

        with(builder) {
            setTitle(2131887039)
            setMessage(2131887038)
            canceledOnTouchOutside = false
            setNegativeButton(2131887974) { _, _ ->
            }
            setPositiveButton(2131887572) { _, _ ->
                Logger2.w("TMMSInAppUpdate", "perform flexible installation.")
                InAppUpdateHelper.getAppUpdateManager().completeUpdate()
                // cachedState is cleared after unregistering so the same listener is not removed
                // twice.
                InAppUpdateHelper.cachedState?.also {
                    InAppUpdateHelper.getAppUpdateManager().unregisterListener(it)
                    InAppUpdateHelper.cachedState = null
                }
            }
            dismissListener = DialogInterface.OnDismissListener {
                this@InAppUpdateHandlingActivity.finish()
            }
        }

        val dialog = builder.create()
        dialog.show()

        with(InAppUpdatePrefs.prefs) {
            val count = getInt("flexible_install_popup_count", 0)
            encode("flexible_install_popup_count", count + 1)
            val now = System.currentTimeMillis()
            encode("last_popup_timestamp", now)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The outcome is matched against the type the activity was launched with, not against
        // requestCode.
        val updateType = this@InAppUpdateHandlingActivity.getIntent().getIntExtra(KEY_UPDATE_TYPE, 0)
        when (updateType) {
            1 -> {
                val success = resultCode == Activity.RESULT_OK
                Logger2.w("TMMSInAppUpdate", "immediate update result: $success")
            }
            2 -> {
                val success = resultCode == Activity.RESULT_OK
                Logger2.w("TMMSInAppUpdate", "flexible update result: $success")
            }
        }
        // The activity closes whatever the result or type.
        finish()
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131558491)

        title = null

        // record last popup time;
        with(InAppUpdatePrefs.prefs) {
            // The time is stamped before the cap check, so even a launch that closes at once
            // updates it.
            val now = System.currentTimeMillis()
            encode("last_popup_timestamp", now)
        }

        with(this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager) {
            // Removes the notification with id 10234 when this screen opens.
            this.cancel(10234)
        }

        val isFlexibleInstall = this@InAppUpdateHandlingActivity.getIntent().getBooleanExtra(
                KEY_FLEXIBLE_INSTALL, false
        )

        if (isFlexibleInstall) {
            showFlexibleUpdateInstallDialog()
            return
        }

        val store = InAppUpdatePrefs.prefs
        val immediatePopupCount = store.getInt("immediate_popup_count", 0)
        val flexibleDlPopupCount = store.getInt("flexible_download_popup_count", 0)
        val flexibleInstallPopupCount = store.getInt("flexible_install_popup_count", 0)
        // Caps are 2 immediate popups or 3 of either flexible kind. For example,
        // immediate_popup_count of 2 closes the activity without asking for update info. This
        // activity only raises the install counter.
        if (immediatePopupCount >= 2 ||
                flexibleDlPopupCount >= 3 ||
                flexibleInstallPopupCount >= 3) {
            finish()
            return
        }

        val updateType = this@InAppUpdateHandlingActivity.getIntent().getIntExtra(KEY_UPDATE_TYPE, 0)
        // Type 2 maps to callback mode 1 and type 1 to mode 0. Both return without finishing,
        // leaving the activity open for the success listener.
        when (updateType) {
            2 -> {
                InAppUpdateHelper.getAppUpdateManager().appUpdateInfo.addOnSuccessListener(
                    UpdateInfoHandler(
                            UpdateInfoCallback(
                                    this@InAppUpdateHandlingActivity, 1
                            )
                    )
                )
                return
            }
            1 -> {
                InAppUpdateHelper.getAppUpdateManager().appUpdateInfo.addOnSuccessListener(
                    UpdateInfoHandler(
                        UpdateInfoCallback(
                            this@InAppUpdateHandlingActivity, 0
                        )
                    )
                )
                return
            }
        }
        // Unknown types, including the default 0, close the activity.
        finish()
    }
}
