/*
 * Handles the outcome of a sign-in step for AppAuthHandleActivity, picking the behaviour from a
 * mode number fixed at construction. Mode 0 closes the activity. Mode 1 takes an account check
 * result, waits half a second on the main dispatcher, then either extends the license with an
 * access key from the intent or chooses a registration path. Mode 2 shows a network error dialog.
 * Any other mode moves to the next page. Modes 1 and 2 act only when the event's job ID matches
 * the activity's pending job.
 */
package app.crash2


import com.pelsavio.tmmspersonal.R
import app.dialog2.DialogBuilder
import crash.AccountClickListener
import app.log.AppGlobals
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.sso.AppAuthHandleActivity
import dialog.callbacks.DialogCallback
import dialog.listeners.DialogListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tls.platform.AppScope

/**
 * The type of the invoke argument must match the mode: AccountCheckResult for 1,
 * AccountClickListener for 2, DoneSignal for anything other than 0, 1 or 2; a mismatch fails at
 * the cast.
 */
class AuthResultCallback(
    private val activity: AppAuthHandleActivity,
    private val mode: Int
) : Function1<Any, Unit> {
    override fun invoke(value: Any) {
        when (mode) {
            0 -> {
                activity.finish()
            }
            1 -> {
                val result = value as AccountCheckResult
                val pending = activity.pendingJobId
                // Results for a stale or unknown job are dropped, so only the job the activity is
                // waiting on can change its state.
                if (pending.isNullOrEmpty() || pending != result.jobId) return

                AppScope.get().launch(Dispatchers.Main) {
                    delay(500L)

                    val akFromIntent = activity.intent.getStringExtra("k_input_ak")
                    // A non-empty access key in the intent takes priority: the license extension
                    // starts and the registration decision is skipped, but the account reload
                    // below still runs.
                    if (!akFromIntent.isNullOrEmpty()) {
                        NetworkJobManager.getInstance(AppGlobals.appContext)
                            .startExtendLicenseByAK(true, akFromIntent)
                    } else {
                        val instance = NetworkJobManager.getInstance(AppGlobals.appContext)
                        // 0 means already registered, 1 means this branch handled it, 2 means
                        // there is no account. For example, isRegistered false and hasAccount
                        // false gives 2, so proceedToNextPage(2, true) runs; isRegistered true
                        // keeps 0 and calls proceedToNextPage(0, true).
                        var action = 0
                        if (!result.isRegistered) {
                            if (result.hasAccount) {
                                val pk = result.primaryKey
                                val sk = result.secondaryKey
                                val pkEmpty = pk.isNullOrEmpty()
                                val skEmpty = sk.isNullOrEmpty()

                                // The dialog appears only when both keys are missing; with either
                                // key present, registration starts and is told whether the primary
                                // key was absent.
                                if (pkEmpty && skEmpty) {
                                    // No license key to register with: ask the user how to continue
                                    activity.dismissProgressDialog(true)

                                    val builder = DialogBuilder(activity)
                                    builder.setTitle(2131886386)
                                    builder.setMessage(2131886385)
                                    builder.cancelable = false
                                    builder.setNegativeButton(2131887461, AuthDialogClickListener(activity, 1))
                                    builder.setPositiveButton(2131886631, AuthDialogClickListener(activity, 2))
                                    builder.keyListener = DialogListener(4)
                                    builder.dismissListener = DialogCallback(1)

                                    val dialog = builder.create()
                                    dialog.getWindow()?.addFlags(2)
                                    dialog.getWindow()?.setDimAmount(0.5f)
                                    dialog.show()
                                    // Read back by the mode handled in the else branch.
                                    AppAuthHandleActivity.sessionActive = true
                                } else {
                                    AppAuthManager.initialized.set(true)
                                    instance.startRegisterWithExistLicense(true, false, pkEmpty)
                                }

                                action = 1
                            } else {
                                action = 2
                            }
                        }

                        if (action == 0 || action == 2) {
                            activity.proceedToNextPage(action, true)
                        }
                    }

                    // The account reload runs after either the access-key path or the registration
                    // decision, unless the intent's from_page is 125.
                    if (activity.intent.getIntExtra("from_page", -1) != 125) {
                        AppAuthManager.needsAccountReload = true
                        AppAuthManager.queryAccountInfo()
                    }
                }
            }
            2 -> {
                val event = value as AccountClickListener
                val pending = activity.pendingJobId
                if (pending.isNullOrEmpty() || pending != event.jobID) return

                activity.dismissProgressDialog(true)

                val builder = DialogBuilder(activity)
                builder.setTitle(2131888306)
                // The error code is appended after a minus sign, so errorCode 7 ends the message
                // with "ERR_CODE: -7".
                builder.message = activity.getString(
                    R.string.activity_sso_sign_in_boot_act_err_network_message_plura
                ) + "\n\nERR_CODE: -" + event.errorCode
                builder.setNegativeButton(2131887572, AuthDialogClickListener(activity, 3))

                val dialog = builder.create()
                dialog.getWindow()?.addFlags(2)
                dialog.getWindow()?.setDimAmount(0.5f)
                dialog.show()
            }
            else -> {
                value as DoneSignal
                val hasError = AppAuthHandleActivity.sessionActive
                // Takes the same page path as a check that finds no account.
                activity.proceedToNextPage(2, true)
            }
        }
    }
}
