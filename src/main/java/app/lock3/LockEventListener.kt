/*
 * Reacts to the result of a lock prompt, reported with a package, an activity class, a success
 * flag and a second flag; the constructor's kind picks one of three reactions. Kind 0 records the
 * unlock in AppLockManager. While no credential is stored, it also counts unlocks in
 * AppLockSettings preferences to show a hint dialog now and then, and finally shows either a toast
 * or a notice dialog. Kind 1 only removes the package's lock screen after a success. Other kinds
 * act only on underscore-prefixed names, which LockCallback creates for this app's own activities:
 * they disable self-lock and put this app's own package into state 2.
 */
package app.lock3

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import uninstall.CancelAction
import app.debugtools.DismissAction
import app.dialog2.DialogBuilder
import app.guide.listener.DebouncedClickListener
import app.lock.AppLockClickListener
import app.lock2.AppLockSettings
import app.lock2.LockResultListener
import app.report.list2.ActionClickListener
import strings.StringUtils2
import com.pelsavio.tmmssuite.R
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication
import com.pelsavio.tmmssuite.consumer.main.ui.ClickAction
import app.dialog.DialogButtonListener

/**
 * Handles lock-related UI events for the app-lock subsystem.
 */
class LockEventListener(
    private val kind: Int
) : LockResultListener {

    override fun onResult(pkgName: String, className: String, success: Boolean, flag: Boolean) {
        when (kind) {

            // Result from unlock flow: mark state, manage hints, show dialogs.
            0 -> {
                if (!success) return
                // Underscore-prefixed names are left to the self-lock branch, so this branch never
                // marks them unlocked.
                if (StringUtils2.startsWith(pkgName, "_", false)) return

                val mgr = AppLockManager
                // This activity class is recorded under the walletnfcrel package, not the reported
                // one. LockTask reads the state under that same package when it sees this class,
                // so the two must stay in step.
                if (className == "com.google.android.gms.pay.main.PayActivity") {
                    mgr.setLockState(2, "com.google.android.apps.walletnfcrel")
                } else {
                    mgr.setLockState(2, pkgName)
                }

                // Hint logic: track unlock count, show hint dialog every 5 unlocks
                val prefs = AppLockSettings.prefs
                // The counter is only read or written while no credential string is stored; once
                // one exists, the count stays frozen.
                if (prefs.decodeString("app_lock_credential", null) == null) {
                    val count = prefs.decodeInt("app_lock_unlock_count_4_hint", 0)
                    // Traced from a fresh 0, unlocks one to five store 1 through 5. The sixth
                    // unlock finds 5, resets it to 0 and shows the dialog. A stored value above 5
                    // matches neither branch and never changes.
                    if (count == 5) {
                        prefs.encode("app_lock_unlock_count_4_hint", 0)
                        // Build a hint dialog
                        val appRef = AppLockManager.appRef
                        if (appRef != null) {
                            val app = appRef.context as TmmsBaseApplication
                            val hintView = LayoutInflater.from(app).inflate(2131558514, null)
                            val builder = DialogBuilder(app)
                            builder.customView = hintView
                            val dialog = builder.create()
                            val window = dialog.window
                            // The window type has to be set before show(), because the dialog is
                            // built on the application context rather than an Activity. The value
                            // used depends on whether the API level is at least 26.
                            if (android.os.Build.VERSION.SDK_INT >= 26) {
                                window?.setType(2038)
                            } else {
                                window?.setType(2003)
                            }
                            val dirLabel = hintView.findViewById<RelativeLayout>(R.id.ll_direction_label_container)
                            val dirHint = hintView.findViewById<RelativeLayout>(R.id.ll_direction_hint_container)
                            val closeBtn = hintView.findViewById<RelativeLayout>(R.id.common_close_img)
                            val hintImg = hintView.findViewById<ImageView>(R.id.assist_dialog_icon)
                            val settingsBtn = hintView.findViewById<TextView>(R.id.btn_settings)

                            // Both direction containers use the same AppLockClickListener setup
                            // (view, application, dialog) and differ only in the trailing integer.
                            // Every click handler here is wrapped in DebouncedClickListener.
                            dirLabel.setOnClickListener(
                                DebouncedClickListener(
                                    AppLockClickListener(
                                        dirLabel,
                                        app,
                                        dialog,
                                        0
                                    )
                                )
                            )
                            dirHint.setOnClickListener(
                                DebouncedClickListener(
                                    AppLockClickListener(
                                        dirHint,
                                        app,
                                        dialog,
                                        1
                                    )
                                )
                            )
                            // The close button's action is given the hint image view, not the
                            // close button itself.
                            closeBtn.setOnClickListener(
                                DebouncedClickListener(
                                    ClickAction(hintImg, 2)
                                )
                            )
                            settingsBtn.setOnClickListener(
                                DebouncedClickListener(
                                    ActionClickListener(settingsBtn, app, dialog, 3)
                                )
                            )
                            // Cancelling the dialog, for example with back, is handled separately
                            // from the buttons through CancelAction.
                            dialog.setOnCancelListener(CancelAction(dialog, 5))
                            dialog.show()
                        }
                    } else if (count < 5) {
                        prefs.encode("app_lock_unlock_count_4_hint", count + 1)
                    }
                }

                // Unlock notice
                if (!flag) {
                    // With no application reference, no notice is shown. Returning here is the
                    // last step of onResult, so nothing else is skipped.
                    val ref = AppLockManager.appRef ?: return
                    Toast.makeText(ref.context as TmmsBaseApplication, 2131886326, Toast.LENGTH_LONG).show()
                } else {
                    // Show notice dialog
                    val appRef = AppLockManager.appRef ?: return
                    val app = appRef.context as TmmsBaseApplication
                    val builder = DialogBuilder(app, 0)
                    // Two string resources are joined with a blank line between them.
                    builder.message = app.getString(2131886318) + "\n\n" + app.getString(2131886317)
                    builder.setNegativeButton(
                        2131887572,
                        DialogButtonListener(7)
                    )
                    val dialog = builder.create()
                    val window = dialog.window
                    if (android.os.Build.VERSION.SDK_INT >= 26) {
                        window?.setType(2038)
                    } else {
                        window?.setType(2003)
                    }
                    // DismissAction receives the application and runs whenever the notice dialog
                    // is closed, however that happens.
                    dialog.setOnDismissListener(DismissAction(app, 1))
                    dialog.show()
                }
            }

            // Unlock result: if success, remove lock screen.
            1 -> {
                if (!success) return
                AppLockScreenManager.removeLockScreen(pkgName)
            }

            // Self-lock result: names starting with "_" refer to this app's own screens.
            else -> {
                // Names without the prefix and failed results are ignored, so ordinary packages
                // never reach the self-lock handling.
                if (!StringUtils2.startsWith(pkgName, "_", false)) return
                if (!success) return
                // The flag is set even when the guard has no context; only the state update
                // depends on it. LockTask clears the flag again when some other package comes to
                // the foreground.
                AppLockSettings.setSelfLockDisabled(true)
                if (AppLockGuard.appContext != null) {
                    AppLockGuard.appContext!!
                    val mgr = AppLockManager
                    mgr.setLockState(2, "com.pelsavio.tmmspersonal")
                }
            }
        }
    }
}
