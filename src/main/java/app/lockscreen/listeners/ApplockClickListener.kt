/*
 * Routes a click on the app-lock screen to one of three actions, chosen by the mode fixed at
 * construction. Mode 0 reads the password field and asks the owner's controller to verify it. Mode
 * 1 starts password recovery. Any other mode passes the click to the controller as a mask click.
 */
package app.lockscreen.listeners

import android.content.Context
import android.content.Intent
import android.view.View
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.ApplockScreenViewOIDC
import com.pelsavio.tmmssuite.consumer.parentalControls.page.ForgetPasswordWebViewActivity
import com.pelsavio.uicomponent.EditTextDisableAutofill
import app.lock2.AppLockSettings
import app.prefs.PrefsHolder

/**
 * Function:处理点击事件
 */
class ApplockClickListener(x_owner: ApplockScreenViewOIDC, x_mode: Int) : View.OnClickListener {

    val mode: Int
    val owner: ApplockScreenViewOIDC

    init {
        owner = x_owner
        mode = x_mode
    }

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                // The cast requires the binding's field to be an EditTextDisableAutofill; any
                // other type throws ClassCastException before verification runs.
                val passwordStr = (owner.binding.backgroundTwo as EditTextDisableAutofill).text.toString()
                owner.controller.verifyPassword(passwordStr, true)
            }
            1 -> {
                try {
                    // Lock type 0 resets the password through the web page
                    if (AppLockSettings.getLockType() == 0) {
                        val context: Context = owner.context
                        val intent = Intent()
                        intent.setClass(owner.context, ForgetPasswordWebViewActivity::class.java)
                        // NEW_TASK lets startActivity work from owner.context even when that
                        // context is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)

                        // This flag is set only after the web page has been launched; if
                        // startActivity throws, the catch below skips it.
                        PrefsHolder.preferences.putBoolean("need_sync_passwd", true)
                    } else {
                        owner.showLockTypeDialog()
                    }
                } catch (e: Throwable) {
                    // Any failure here, such as a missing activity, is only logged, so the click
                    // then has no visible effect.
                    e.printStackTrace()
                }
            }
            else -> {
                owner.controller.onMaskClicked()
            }
        }
    }
}
