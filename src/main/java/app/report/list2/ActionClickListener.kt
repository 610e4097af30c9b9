/*
 * Routes clicks from several screens through one View.OnClickListener whose integer kind picks the
 * action, with target, value and owner carrying whatever objects that action casts them to.
 * Actions include toggling a message row's check state, reverting a debug switch, changing blocked
 * website categories, closing a URL feedback popup, running a call-block dialog action then
 * dismissing and tracking it, and starting a credential query or login from a popup.
 * MessageListAdapter creates kind 0 instances for its rows and pairs them with
 * MessageCheckListener, so both listeners write the same MessageItem's checked flag and send
 * message 1 to the adapter's handler.
 */
package app.report.list2

import com.pelsavio.tmmspersonal.R

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewManager
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.PopupWindow
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.callblock.listeners.CallblockDialogAction
import app.callbacks.ActionCallback
import app.debugtools.DebugToggleModel
import app.dialog2.DialogBuilder
import app.dialog2.SingleChoiceDialog
import app.dispatch2.TypeIdLists
import app.fixlist.DismissClickListener
import debug.DebugLog
import app.login.listeners.DismissKeyListener
import app.lock.ui.WebsiteFilterFragment
import app.crash2.AccountUtils
import category.CategorySelection
import app.mitarix.MitaRixItemFragment
import app.util.AppUtils
import com.pelsavio.callblock.ui.CallDialerActivity
import com.pelsavio.socialprivacyscanner.adapter.PrivacyItemAdapter
import com.pelsavio.socialprivacyscanner.core.model.ScanItem
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication
import com.pelsavio.tmmssuite.consumer.main.ui.MainDialogClickListener
import com.pelsavio.tmmssuite.consumer.main.ui.SsoLoginActivity
import com.pelsavio.tmmssuite.consumer.parentalControls.page.WebsiteFilterCategoryActivity
import com.pelsavio.tmmssuite.feedback.HandledURLDatabase
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import common.CommonUtils

/**
 * Three untyped payloads and a kind are stored without any check, so a payload whose type doesn't
 * match its kind only fails, with a ClassCastException, when the click arrives.
 */
class ActionClickListener(
    target: Any?,
    value: Any?,
    owner: Any?,
    kind: Int,
) : View.OnClickListener {
    /**
     * Values 0 to 10 each have their own branch; any other value, negatives included, falls to the
     * else branch.
     */
    private val kind: Int
    private val owner: Any?
    private val value: Any?
    private val target: Any?

    init {
        this.kind = kind
        this.target = target
        this.value = value
        this.owner = owner
    }

    // The kind selects which of the click actions below this listener runs.
    @Suppress("UNCHECKED_CAST")
    public override fun onClick(v: View) {
        when (this.kind) {
            0 -> {
                run {
                    val holder = this.target as CheckItemHolder
                    val message = this.value as MessageItem
                    val adapter = this.owner as MessageListAdapter
                    val checkBox = holder.checkBox
                    // Detaching first matters: with MessageCheckListener still attached,
                    // setChecked would set message.checked to the new value and the flip below
                    // would turn it back, e.g. false to true to false, leaving the item unchanged
                    // and sending the handler two messages.
                    checkBox.setOnCheckedChangeListener(null)
                    checkBox.setChecked(!message.checked)
                    message.checked = !message.checked

                    // A fresh listener is attached so later taps on the box itself keep updating
                    // this same item.
                    checkBox.setOnCheckedChangeListener(
                        MessageCheckListener(
                            message, adapter
                        )
                    )
                    // Notify the handler that the selection changed.
                    adapter.handler.sendEmptyMessage(1)
                }
            }

            1 -> {
                run {
                    val view2 = this.value as View
                    // When toggleDebug returns false, the switch passed as owner is set to the
                    // opposite of its current checked state.
                    if (!DebugToggleModel.toggleDebug(view2)) {
                        (this.owner as Switch).setChecked(!(owner as Switch).isChecked())
                    }
                }
            }

            // Target is the adapter, value the tapped item and owner the full item list; handling
            // is delegated to the adapter's static method.
            2 -> PrivacyItemAdapter.onItemClick(
                this.target as PrivacyItemAdapter,
                this.value as ScanItem,
                this.owner as List<ScanItem>,
                v
            )

            3 -> {
                // The colour is read from the application's resources, applied to the target's
                // background, and then the choice dialog is closed.
                val color = (this.value as TmmsBaseApplication).resources.getColor(R.color.message_history_text_color)
                (this.target as TextView).setBackgroundColor(color)
                (this.owner as SingleChoiceDialog).dismiss()
            }

            4 -> {
                run {
                    val activity = this.target as WebsiteFilterCategoryActivity
                    // The current level is reapplied first, then the one category in value is set
                    // blocked or unblocked to match the checkbox.
                    CategorySelection.applyLevel(CategorySelection.currentLevel())
                    val checked = (this.owner as CheckBox).isChecked()
                    CategorySelection.setCategoryBlocked(this.value as Int?, checked)
                    activity.refreshCategories()
                    // After the list is refreshed, the change is reported with code 9 and key
                    // "pclevel", and the activity's hasChanges flag is set.
                    CategorySelection.reportChange(9, "pclevel")
                    activity.hasChanges = true
                }
            }

            5 -> {
                run {
                    val fragment = this.target as WebsiteFilterFragment
                    CategorySelection.applyLevel(CategorySelection.currentLevel())
                    val group = CategorySelection.currentLevel()
                    val categoryId = this.value as Int
                    // Every ID in the category's group gets the same state: blocked when filtering
                    // the current level by this category gives an empty result, unblocked
                    // otherwise, so one tap sets the whole group.
                    val filter = TypeIdLists.filterByGroup(group, categoryId)
                    val group2 = TypeIdLists.getGroup(categoryId)
                    val empty = filter.isEmpty()
                    val it = group2.iterator()
                    while (it.hasNext()) {
                        CategorySelection.setCategoryBlocked((it).next(), empty)
                    }
                    (this.owner as CheckBox).setButtonDrawable(2131231122)
                    fragment.updateLevelSelection(
                        9,
                        CategorySelection.isLevelEnabled()
                    )
                    Toast.makeText(
                        fragment.activity,
                        R.string.lock_setting_sub_chk_all_confirmed,
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
            }

            6 -> {
                // Owner is the URL, target the window manager that holds the popup view passed as
                // value.
                var targetUrl = this.owner as String
                val manager: ViewManager = this.target as WindowManager
                val popup = this.value as View
                try {
                    // The URL status is saved only after removeView returns; if removal throws,
                    // nothing is saved and the error is only logged.
                    manager.removeView(popup)
                    HandledURLDatabase.instance.saveUrlStatus(2, targetUrl)
                } catch (e: Exception) {
                    DebugLog.logError(
                        "close btn exception, ",
                        e.message,
                        "MaliciousURLFeedback"
                    )
                }
            }

            7 -> {
                run {
                    val activity = this.owner as CallDialerActivity
                    val action = this.target as CallblockDialogAction
                    val dialog = this.value as AlertDialog
                    // The action runs on the dialog before it is dismissed, and the tap is then
                    // recorded with the activity as context.
                    action.invoke(dialog)
                    dialog.dismiss()
                    FireBaseTracker.getInstance(activity).trackCallblockTapCallScam()
                }
            }

            8 -> {
                run {
                    // The callback may be null; even then the dialog is dismissed and the tap
                    // recorded.
                    val callback = this.target as ((Dialog) -> Unit)?
                    val dialog: Dialog = this.value as AlertDialog
                    callback?.invoke(dialog)

                    dialog.dismiss()
                    FireBaseTracker.getInstance(this.owner as Context)
                        .trackCallblockTapContactDel()
                    return
                }
            }

            9 -> {
                run {
                    val callback = this.target as CallblockDialogAction
                    val dialog = this.value as AlertDialog
                    callback.invoke(dialog)
                    // Here the tap is recorded before the dialog is dismissed, the reverse of
                    // kinds 7 and 8.
                    FireBaseTracker.getInstance(this.owner as Context)
                        .trackCallblockTapAddShortcut()
                    dialog.dismiss()
                }
            }

            10 -> {
                run {
                    val fragment: Fragment = this.target as MitaRixItemFragment
                    val window = this.owner as PopupWindow
                    val context = this.value as Context
                    // Offline, only a dialog is shown and no login starts, but the popup is still
                    // dismissed below.
                    if (!AppUtils.isNetworkAvailable(context)) {
                        val builder = DialogBuilder(context)
                        builder.setTitle(2131888622)
                        builder.setMessage(2131888620)
                        builder.cancelable = true
                        builder.setPositiveButton(2131887572, MainDialogClickListener(29))
                        builder.keyListener = DismissKeyListener(11)
                        builder.create().show()
                    } else {
                        val token = AccountUtils.getClientToken(context.applicationContext)
                        val accounts = AccountUtils.getSsoAccounts(context.applicationContext)
                        // A non-empty client token wins: a progress dialog appears and a
                        // credential query starts, tagged with the action string given.
                        if (token != null && token.length != 0) {
                            CommonUtils.showProgressDialogWithContext(context)
                            NetworkJobManager.getInstance(context)
                                .startQueryCredentialWithClientToken(
                                    token,
                                    "com.pelsavio.tmmssuite.QueryCredentialFromMitaRixDialog.succ"
                                )
                        } else if (!accounts.isEmpty()) {
                            // Without a token but with at least one SSO account, the SSO login
                            // screen opens, started from the fragment; with neither, the generic
                            // login starts, both with page code 126.
                            val intent = Intent(context, SsoLoginActivity::class.java)
                            intent.putExtra("from_page", 126)
                            fragment.startActivity(intent)
                        } else {
                            CommonUtils.startLoginWithIntent(context, 126, null)
                        }
                    }
                    // Reached on every path, so the popup closes whether or not the network was
                    // available.
                    window.dismiss()
                }
            }

            else -> {
                run {
                    // Same flow as kind 10 but with no fragment: the offline dialog uses
                    // DismissClickListener and key listener 12, and the SSO screen is started from
                    // the context.
                    val window = this.owner as PopupWindow
                    val context = this.value as Context
                    if (!AppUtils.isNetworkAvailable(context)) {
                        val builder = DialogBuilder(context)
                        builder.setTitle(2131888622)
                        builder.setMessage(2131888620)
                        builder.cancelable = true
                        builder.setPositiveButton(2131887572, DismissClickListener(0))
                        builder.keyListener = DismissKeyListener(12)
                        builder.create().show()
                    } else {
                        val token = AccountUtils.getClientToken(context.applicationContext)
                        val accounts = AccountUtils.getSsoAccounts(context.applicationContext)
                        if (token != null && token.length != 0) {
                            CommonUtils.showProgressDialogWithContext(context)
                            NetworkJobManager.getInstance(context)
                                .startQueryCredentialWithClientToken(
                                    token,
                                    "com.pelsavio.tmmssuite.QueryCredentialFromMitaRixDialog.succ"
                                )
                        } else if (!accounts.isEmpty()) {
                            val intent = Intent(context, SsoLoginActivity::class.java)
                            intent.putExtra("from_page", 126)
                            context.startActivity(intent)
                        } else {
                            CommonUtils.startLoginWithIntent(context, 126, null)
                        }
                    }
                    window.dismiss()
                }
            }
        }
    }
}
