/*
 * Receives the six-argument result of an authentication step run by AppAuthHandleActivity and acts
 * on it according to controller. Controller 0 treats target as an AccountControlPage and continues
 * sign-out. Any other value treats target as an ApplockScreenViewOIDC and resets app-lock state.
 * Success starts the follow-up work. Failures show a dialog or post a delayed task, depending on
 * the error code, and code 51001 leads to no action in either branch.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import com.pelsavio.tmmspersonal.R

import app.receiver.DialogDismissListener
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import app.lock2.AppLockManager
import app.lock2.AppLockSettings
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.ApplockScreenViewOIDC
import com.pelsavio.tmmssuite.consumer.parentalControls.page.AppLockSettingActivity
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.sso.AppAuthHandleActivity
import app.log.AppGlobals
import app.dialog2.DialogBuilder
import kotlin.jvm.internal.Lambda
import app.lockscreen.listeners.ApplockUiTask
import runnables.IntTask

/**
 * target has to be the concrete type for the chosen controller, because each branch casts it
 * without a check and a mismatch throws ClassCastException.
 */
class AuthResultCallback(
    @JvmField val target: KeyEvent.Callback,
    @JvmField val controller: Int
) : Lambda<Unit>(6), (AppAuthHandleActivity, Boolean, String?, String?, String?, Int) -> Unit {

    override fun invoke(
        activity: AppAuthHandleActivity,
        isSuccess: Boolean,
        token: String?,
        appId: String?,
        csrfToken: String?,
        errorCode: Int
    ) {
        when (controller) {
            CONT_ACCOUNT_CONTROL -> {
                val code = errorCode
                val ctx: Context? = AppGlobals.appContext
                val account = target as AccountControlPage

                // Success also needs the application context to reach NetworkJobManager, and the
                // returned job id is stored on the page as pendingJobId. With a null context, a
                // successful result falls through to the error-code checks.
                if (isSuccess && ctx != null) {
                    account.pendingJobId = NetworkJobManager.getInstance(ctx)
                            .registerWithExistDevice4SignOut()
                } else if (code == 51003) {
                    val builder = DialogBuilder(account)
                    builder.setTitle(R.string.signout_dialog_title)
                    builder.setMessage(R.string.signout_no_network)
                    builder.setNegativeButton(R.string.button_ok, DialogDismissListener(19))
                    builder.create().show()
                } else if (code != 51001) {
                    var message = account.applicationContext
                            .getString(R.string.normal_error)

                    if (code == 51004) {
                        message = account.applicationContext.getString(2131887459)
                    }

                    val builder = DialogBuilder(account)
                    builder.setTitle(R.string.signout_dialog_title)
                    builder.message = "$message\n\nERROR_CODE: $code"
                    builder.setNegativeButton(R.string.button_ok, DialogDismissListener(20))
                    builder.create().show()
                }
            }

            else -> {
                val code = errorCode
                val screen = target as ApplockScreenViewOIDC

                // Success resets the lock type to 0 and clears the stored password timestamps
                // before relaunching the lock for the locker's package and source.
                // FLAG_ACTIVITY_NEW_TASK then lets startActivity work even when the view's context
                // is not an Activity.
                if (isSuccess && screen.getContext() != null) {
                    val locker = screen.controller

                    AppLockSettings.setLockType(0)
                    locker.passwordTimestampPrefs.edit().clear().apply()

                    val source = locker.source
                    AppLockManager.launchLock(
                        true,
                        true,
                        locker.packageName,
                        source,
                        "v_1"
                    )

                    screen.getContext().startActivity(
                        Intent(screen.getContext(), AppLockSettingActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                } else if (code == 51003) {
                    // Failures are handed back to the screen as tasks posted on the main looper
                    // after 500 ms: ApplockUiTask for 51003, and IntTask carrying the code
                    // otherwise.
                    Handler(Looper.getMainLooper()).postDelayed(
                        ApplockUiTask(screen, 2),
                        500L
                    )
                } else if (code != 51001) {
                    Handler(Looper.getMainLooper()).postDelayed(
                        IntTask(code, 7, screen),
                        500L
                    )
                }
            }
        }
    }

    companion object {
        private const val CONT_ACCOUNT_CONTROL = 0
    }
}
