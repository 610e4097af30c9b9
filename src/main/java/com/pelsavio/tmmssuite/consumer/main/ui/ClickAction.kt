/*
 * Routes clicks for many unrelated screens through one View.OnClickListener. The constructor pairs
 * a target object with an integer kind, and onClick casts the target to the type that kind expects
 * and runs that branch. The branches finish or dismiss screens, toggle checkboxes, icons and
 * password visibility, start activities, and show confirmation dialogs and small anchored popups.
 * Some branches also record telemetry or preference flags. No state is kept between clicks except
 * in preferences and in the targets themselves.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import com.pelsavio.tmmspersonal.R

import android.app.ActivityManager
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.B1_2

import app.lock2.AppLockSettings
import callbacks.Dismissible
import ui.callbacks.OnDismissListener
import app.callblock2.CallBlockTools
import app.sylaria.MitaRixChecker
import app.dialog2.DialogBuilder
import events.AppEventBus
import app.coroutine.EventBusHolder
import app.fixlist.UnderlinedTextHolder
import app.hub2.AiChatbotStore
import app.license.LicenseUtils
import app.license.PaymentStatusManager
import app.guide.listener.DebouncedClickListener
import app.log.Logger2
import app.login.listeners.DismissKeyListener
import app.evrivo.core.PayloadHolder
import app.prefs.PrefsHolder
import app.receiver.DialogClickHandler
import com.pelsavio.tmmssuite.consumer.main.ui.ActionClickListener
import app.sss.SssHelper
import sss.SssPopupDismissedEvent
import app.mitarix.ActivationPopupClickListener
import app.mitarix.MitaRixItemFragment
import app.evrivo.ui.TipPopup
import wifi.WifiCheckCallback

import com.pelsavio.billingsecurity.ui.EvriVoPromptActivity
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockScreenFingerprintView
import com.pelsavio.tmmssuite.consumer.parentalControls.page.AppLockSettingActivity
import com.pelsavio.tmmssuite.consumer.parentalControls.page.WebsiteFilterCategoryActivity
import com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain
import com.pelsavio.tmmssuite.consumer.scanner.threat.UpdateResultDialog
import com.pelsavio.tmmssuite.consumer.scanner.update.UpdateResultPopActivity
import com.pelsavio.tmmssuite.consumer.sss.SssWebViewActivity
import com.pelsavio.tmmssuite.consumer.mitarix.MitaRixActivity
import com.pelsavio.tmmssuite.consumer.mitarix.ui.MitaRixPromoteBanner
import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager

import net.openid.appauth.AppAuthWebViewActivity

/**
 * The kind must match the type of target, because each branch casts with as. A mismatch throws
 * ClassCastException, and only the branches wrapped in try catch it. Any kind outside 0 to 18
 * falls to the last branch, which expects CallBlockTools.
 */
class ClickAction(val target: Any, val kind: Int) : View.OnClickListener {
    public override fun onClick(view: View) {
        // Set only by kind 8, where it records whether this dialog's class was the base activity
        // of a recent task.
        var isInRecentTasks = false
        when (this.kind) {
            0 -> {
                val transferLicenseViewHolder = (this.target as TransferLicenseViewHolder)
                Logger2.debug("TransferLicense", "click: " + transferLicenseViewHolder.deviceInfo.toString())
                // A non-empty URL opens in a browsable VIEW intent started from the license
                // screen; otherwise a dialog explains the seat situation.
                if (!TextUtils.isEmpty(transferLicenseViewHolder.deviceInfo.URL)) {
                    Logger2.debug("TransferLicense", "URL: " + transferLicenseViewHolder.deviceInfo.URL)
                    // Failures such as no activity being able to handle the intent are caught and
                    // printed, so the click then does nothing visible.
                    try {
                        val intent = Intent("android.intent.action.VIEW")
                        intent.addCategory("android.intent.category.BROWSABLE")
                        intent.data = Uri.parse(transferLicenseViewHolder.deviceInfo.URL)
                        transferLicenseViewHolder.license.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    val deviceInfo = transferLicenseViewHolder.deviceInfo
                    // With a free seat the fixed content_1 text is shown; without one, content_2
                    // is formatted with the device's DisplayName.
                    val string = if (deviceInfo.IsAvailbleSeat) transferLicenseViewHolder.license.getString(R.string.os_popup_transfer_licence_dialog_content_1) else transferLicenseViewHolder.license.getString(R.string.os_popup_transfer_licence_dialog_content_2, deviceInfo.DisplayName)
                    val dialogBuilder = DialogBuilder(view.context)
                    dialogBuilder.setTitle(R.string.os_popup_transfer_licence_dialog_title)
                    dialogBuilder.message = string
                    // Handler codes 6, 4 and 5 select the behaviour inside DialogClickHandler,
                    // ButtonListener and DismissKeyListener respectively.
                    dialogBuilder.setNegativeButton(R.string.ok, DialogClickHandler(transferLicenseViewHolder, 6))
                    dialogBuilder.setPositiveButton(R.string.osdepp_prepermission_cancel, ButtonListener(4))
                    dialogBuilder.keyListener = DismissKeyListener(5)
                    // Touches outside the dialog do not close it, so it ends only through its
                    // buttons or the key listener.
                    dialogBuilder.canceledOnTouchOutside = false
                    dialogBuilder.create().show()
                }
            }
            1 -> {
                (this.target as EvriVoPromptActivity).finish()
            }
            2 -> {
                // Toggles the hint icon; the stored unlock count doubles as the toggle state
                val preferencesEditor = AppLockSettings.prefs
                // Example: a stored 0 (the default when unset) is not above 5, so the normal icon
                // is shown and 6 is stored. The next click reads 6, shows the highlighted icon and
                // stores 0 again.
                val integerPreference = preferencesEditor.decodeInt("app_lock_unlock_count_4_hint", 0)
                val imageView = this.target as ImageView
                if (integerPreference > 5) {
                    imageView.setImageResource(R.drawable.ui_reveal_btn_highlight)
                    preferencesEditor.encode("app_lock_unlock_count_4_hint", 0)
                } else {
                    imageView.setImageResource(R.drawable.ui_reveal_btn_normal)
                    preferencesEditor.encode("app_lock_unlock_count_4_hint", 6)
                }
            }
            3 -> {
                (this.target as AppAuthWebViewActivity).finish()
            }
            4 -> {
                val appLockScreenFingerprintView = this.target as AppLockScreenFingerprintView
                appLockScreenFingerprintView.lockHelper.release()
                appLockScreenFingerprintView.dismiss()
            }
            5 -> {
                val appLockSettingActivity = this.target as AppLockSettingActivity
                // The checkbox is set to the opposite of the stored disabled flag, which resyncs
                // it with preferences rather than toggling it.
                val isLockDisabled = PrefsHolder.isLockDisabled()
                val checkBox = appLockSettingActivity.enableCheckBox
                if (isLockDisabled) {
                    checkBox.setChecked(false)
                } else {
                    checkBox.setChecked(true)
                }
            }
            6 -> {
                (this.target as CheckBox).performClick()
            }
            7 -> {
                val threatScannerMain = this.target as ThreatScannerMain
                val intent2 = Intent(threatScannerMain, AllowPermissionsActivity::class.java)
                // The extra tells AllowPermissionsActivity that the request came from the security
                // scan.
                intent2.putExtra("is_source", "from_security_scan")
                threatScannerMain.startActivity(intent2)
            }
            8 -> {
                val updateResultDialog = this.target as UpdateResultDialog
                // Up to 20 recent tasks are checked. A task whose base intent has no component
                // throws on the !! and is caught and skipped, so one bad entry does not stop the
                // search.
                val recentTasks = (updateResultDialog.getSystemService("activity") as ActivityManager).getRecentTasks(20, 1)
                val name = updateResultDialog.javaClass.name
                // After closing, bring the app back if this dialog was started as its own recent task
                for (info in recentTasks) {
                    try {
                        if (name == info.baseIntent.component!!.className) {
                            isInRecentTasks = true
                            break
                        }
                    } catch (e2: Exception) {
                        e2.printStackTrace()
                    }
                }
                // The dialog finishes before the relaunch; the launch intent comes from the
                // package manager for this app's own package.
                updateResultDialog.finish()
                if (isInRecentTasks) {
                    updateResultDialog.startActivity(updateResultDialog.getPackageManager().getLaunchIntentForPackage(updateResultDialog.getPackageName()))
                }
            }
            9 -> {
                (this.target as UpdateResultPopActivity).finish()
            }
            10 -> {
                val passwordCheckActivity = this.target as PasswordCheckActivity
                // Compares against the shared PasswordTransformationMethod instance. Masked text
                // is revealed and the hide icon shown; otherwise the text is masked again and the
                // show icon shown.
                if (passwordCheckActivity.passwordInput.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                    passwordCheckActivity.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                    passwordCheckActivity.iconView.setImageResource(R.drawable.btn_pwd_hide)
                } else {
                    passwordCheckActivity.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance())
                    passwordCheckActivity.iconView.setImageResource(R.drawable.btn_pwd_show)
                }
                val editText = passwordCheckActivity.passwordInput
                // Puts the cursor after the last character once the transformation has been
                // swapped.
                editText.setSelection(editText.length())
            }
            11 -> {
                // The checkbox is the third value of the PayloadHolder. Flipping its checked state
                // notifies any OnCheckedChangeListener, unlike kind 6, which performs a full
                // click.
                val checkBox: CompoundButton = (this.target as PayloadHolder).third as CheckBox
                checkBox.setChecked(!checkBox.isChecked())
            }
            12 -> {
                val sssWebViewActivity = this.target as SssWebViewActivity
                // Cancelling the dashboard is reported before the activity finishes.
                TelemetryCollectionManager.sssDashboardCancel()
                sssWebViewActivity.finish()
            }
            13 -> {
                val mitaRixActivity = this.target as MitaRixActivity
                // Because && short-circuits, the status popup check runs only for an expired
                // license. The purchase screen opens only when that check returns false; when it
                // returns true, nothing more happens here.
                if (LicenseUtils.isLicenseExpired(mitaRixActivity) && !PaymentStatusManager.showStatusPopupIfNeeded(mitaRixActivity)) {
                    val intent3 = SssHelper.createPurchaseIntent(mitaRixActivity, "things_to_fix_upgrade_premium", false)
                    intent3.putExtra("from", "things2fix")
                    mitaRixActivity.startActivity(intent3)
                }
            }
            14 -> {
                val mitaRixItemFragment = this.target as MitaRixItemFragment
                val context = view.getContext()
                // Inflated with a null parent, then wrapped in a focusable PopupWindow whose size
                // of -2 by -2 is WRAP_CONTENT.
                val inflate = LayoutInflater.from(context).inflate(R.layout.things_to_fix_login_pop_layout, null)
                val findViewById = inflate.findViewById<View>(R.id.btn_pop_delete)
                // For a logged-in user the delete button is hidden, leaving only the bind account
                // entry.
                if (NetworkJobManager.getInstance(context).isLogin()) {
                    findViewById.setVisibility(View.GONE)
                }
                val popupWindow = PopupWindow(inflate, -2, -2, true)
                popupWindow.setOutsideTouchable(true)
                // Both buttons get debounced listeners that receive the popup window so they can
                // close it; codes 10 and 0 select their behaviour.
                findViewById.setOnClickListener(DebouncedClickListener(ActionClickListener(mitaRixItemFragment, context, popupWindow, 10)))
                (inflate.findViewById<TextView>(R.id.bindAccount)).setOnClickListener(DebouncedClickListener(ActivationPopupClickListener(context, popupWindow, 0)))
                // Center the popup horizontally above the clicked view
                popupWindow.contentView.measure(0, 0)
                // measure(0, 0) uses UNSPECIFIED specs, giving the content's natural size before
                // it is shown. Example: an anchor 300 wide and 48 high with a popup 200 by 120
                // gives an x offset of (300 - 200) / 2 = 50 and a y offset of -120 - 48 = -168.
                // That lifts the popup from below the anchor to just above it.
                popupWindow.showAsDropDown(view, (view.measuredWidth - popupWindow.contentView.measuredWidth) / 2, -popupWindow.contentView.measuredHeight - view.height)
            }
            15 -> {
                val mitaRixPromoteBanner = this.target as MitaRixPromoteBanner
                mitaRixPromoteBanner.setVisibility(View.GONE)
                MitaRixChecker.store.putBoolean("is_promote_banner_close", true)
            }
            16 -> {
                // Same popup as kind 14 but bound to an UnderlinedTextHolder, with listener codes
                // 11 and 1.
                val underlinedTextHolder = this.target as UnderlinedTextHolder
                val context2 = view.getContext()
                val inflate2 = LayoutInflater.from(context2).inflate(R.layout.things_to_fix_login_pop_layout, null)
                if (NetworkJobManager.getInstance(context2).isLogin()) {
                    inflate2.findViewById<View>(R.id.btn_pop_delete).setVisibility(View.GONE)
                }
                val popupWindow2 = PopupWindow(inflate2, -2, -2, true)
                popupWindow2.setOutsideTouchable(true)
                (inflate2.findViewById<TextView>(R.id.btn_pop_delete)).setOnClickListener(DebouncedClickListener(ActionClickListener(underlinedTextHolder, context2, popupWindow2, 11)))
                (inflate2.findViewById<TextView>(R.id.bindAccount)).setOnClickListener(DebouncedClickListener(ActivationPopupClickListener(context2, popupWindow2, 1)))
                popupWindow2.contentView.measure(0, 0)
                popupWindow2.showAsDropDown(view, (view.measuredWidth - popupWindow2.contentView.measuredWidth) / 2, -popupWindow2.contentView.measuredHeight - view.height)
            }
            17 -> {
                val popupHolder = this.target as B1_2
                // Runs the dismissal, the two optional callbacks, the telemetry and the dismissed
                // event in order. If any cast or call throws, the remaining steps are skipped and
                // the exception is only printed.
                try {
                    (popupHolder.e as Dismissible).dismiss()
                    val wifiCheckCallback = popupHolder.c as WifiCheckCallback?
                    wifiCheckCallback?.onDismissed()
                    val onDismissListener = popupHolder.d as OnDismissListener?
                    onDismissListener?.onDismiss()
                    TelemetryCollectionManager.sssPopupIDSMaybeLater()
                    AppEventBus.post(EventBusHolder.getInstance(), SssPopupDismissedEvent())
                } catch (e3: Exception) {
                    e3.printStackTrace()
                }
            }
            18 -> {
                val tipPopup = this.target as TipPopup
                // Same dismissal sequence as kind 17 without the telemetry and event, using the
                // popup's own fields.
                try {
                    (tipPopup.popupWindow as Dismissible).dismiss()
                    val wifiCheckCallback2 = tipPopup.owner as WifiCheckCallback?
                    wifiCheckCallback2?.onDismissed()
                    val onDismissListener2 = tipPopup.target as OnDismissListener?
                    onDismissListener2?.onDismiss()
                } catch (e4: Exception) {
                    e4.printStackTrace()
                }
            }
            else -> {
                val callBlockTools = this.target as CallBlockTools
                // Telemetry and the first-tip flag are written before the try block, so they are
                // recorded even if the dismissal below throws.
                TelemetryCollectionManager.aiChatbotPopupClickOk()
                AiChatbotStore.chatbotStore.putBoolean("is_first_tip_shown", true)
                try {
                    (callBlockTools.blockDao as Dismissible).dismiss()
                    val wifiCheckCallback3 = callBlockTools.callDao as WifiCheckCallback?
                    wifiCheckCallback3?.onDismissed()
                    val onDismissListener3 = callBlockTools.numberDao as OnDismissListener?
                    onDismissListener3?.onDismiss()
                } catch (e5: Exception) {
                    e5.printStackTrace()
                }
            }
        }
    }
}
