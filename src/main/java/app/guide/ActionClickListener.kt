/*
 * Dispatches a view click to one of many unrelated actions, chosen by the integer type fixed at
 * construction. The data and holder arguments are untyped, and each branch casts them to the
 * classes it expects, so a caller must pair every type with matching arguments or the cast throws
 * ClassCastException. The actions include opening feature demos, routing onboarding, debug tools,
 * remote config editing, lock screen unlocking, call-block and card dialogs, notification-center
 * items and secure-file popups. Many dialog branches run a supplied callback with the dialog and
 * then dismiss it. Any type not matched, whether negative or above 25, falls into the final
 * branch, which expects a B1_2 in data.
 */
package app.guide

import app.report.list.ReportListAdapter as MoreDebugAdapter
import app.report.list.CompositeAdapter as SimpleConstraintAdapter
import app.packages.ScanEvent
import app.callblock.listeners.CallblockDialogAction
import app.callblock.listeners.MarkSagaAcceptedCallback
import app.sylaria.ActionItem as CardData
import app.fixlist.MitaRixExpiredHolder as CardViewHolder
import app.debugtools.DebugToggleModel
import app.debugtools.DebugMenuClickListener as MoreDebugListener
import app.debugtools.DialogClickListener as RemoteConfigDialogListener
import app.debugtools.RemoteConfigInfo
import app.debugtools.RemoteConfigMenuHolder
import app.receiver.DialogClickHandler as DialogClickDispatcher
import enums.ConstraintAnchorType
import app.events.CardClickEvent
import app.sellerel.FeatureCardAdapter
import app.compat2.CheckerAdapter as FirstTipCallback
import app.lock.ui.WebsiteFilterFragment
import app.lock2.AppLockSettings
import app.lock4.AppLockBase
import app.dialog2.SingleChoiceDialog as LockDialog
import app.lockstate.LockState
import app.log.AppGlobals
import app.notification2.ModelHolder
import notifications.NotificationCenterFragment
import app.onboarding.EditionType
import app.prefs.PrefsHolder
import app.sss.FeatureFlags
import app.sss.callback.SssPopupCallback
import app.sss.dialog.SssDialog
import app.sss.dialog.SssDismissListener
import app.callbacks.TaskRunnable as ActionRunnable
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import debug.DebugLog
import app.util.AppUtils
import app.util.SymeNixLauncher
import app.wifi.WifiCheckerLauncher
import com.google.gson.Gson
import com.pelsavio.notificationcenter.ui.NotificationCenterActivity
import com.pelsavio.socialprivacyscanner.adapter.PrivacyDialogAdapter
import com.pelsavio.socialprivacyscanner.model.PrivacyItemData
import com.pelsavio.tmmssuite.antimalware.scan.CloseNotificationAlert
import com.pelsavio.tmmssuite.antimalware.scan.RealtimeAlert4PUA
import com.pelsavio.tmmssuite.consumer.license.ui.UiActionFunction
import com.pelsavio.tmmssuite.consumer.main.ui.MainDialogListener
import com.pelsavio.tmmssuite.consumer.main.ui.OIDCCallback
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry
import com.pelsavio.tmmssuite.consumer.main.ui.guide.FeaturesGuideView
import com.pelsavio.tmmssuite.consumer.main.ui.guide.FirstTipActivity
import com.pelsavio.tmmssuite.consumer.main.ui.guide.EvriVoDemoActivity
import com.pelsavio.tmmssuite.consumer.main.ui.guide.PreInstallDemoActivity
import com.pelsavio.tmmssuite.consumer.main.ui.onboarding.WelcomeIntroActivity
import com.pelsavio.tmmssuite.consumer.main.ui.permission.PermissionDescriptionActivity
import com.pelsavio.tmmssuite.consumer.main.ui.permissions.ComboPermissionsActivity
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockScreenView
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.ApplockScreenViewOIDC
import com.pelsavio.tmmssuite.consumer.parentalControls.page.WebsiteFilterCategoryActivity
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.WebGuardDemoActivity
import com.pelsavio.tmmssuite.debug.LicenseStatusDebug
import com.pelsavio.tmmssuite.debug.MoreDebugActivity
import com.pelsavio.tmmssuite.license.IAPNotificationType
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog
import androidx.appcompat.widget.B1_2
import java.util.concurrent.Callable

/**
 * Shared click listener; [type] selects the action, [data] and [holder] carry its inputs.
 */
class ActionClickListener(val data: Any?, val holder: Any?, val type: Int) :
    View.OnClickListener {
    /**
     * The type is set once in the constructor, so a given instance always runs the same branch;
     * the clicked view v is used only by type 9.
     */
    override fun onClick(v: View) {
        when (type) {
            // Type 0 launches the demo for the feature card shown at the guide view's count and
            // records the click; count indexes the payload array, so it must be within its bounds.
            0 -> {
                val featuresGuideView =
                    data as FeaturesGuideView
                val featuresGuideItem =
                    holder as FeatureCardAdapter
                PrefsHolder.init()
                val callback = featuresGuideView.callback
                val items =
                    featuresGuideItem.payload as Array<FeatureDemoItem>
                // With no callback no demo opens, but the analytics event at the end is still
                // sent.
                if (callback != null) {
                    val feature = items.get(featuresGuideView.count)
                    val tipCallback = callback as FirstTipCallback
                    // The feature type is mapped to an ordinal; ordinals 0 to 4 each open one
                    // demo, and any other value opens nothing.
                    val ordinal = ConstraintAnchorType.ordinalOf(feature.type)
                    // The callback's target must be a FirstTipActivity, which then serves as the
                    // Context for starting every demo.
                    val firstTipActivity: Context =
                        tipCallback.target as FirstTipActivity
                    when (ordinal) {
                        0 -> firstTipActivity.startActivity(
                            Intent(firstTipActivity, PreInstallDemoActivity::class.java)
                        )
                        1 -> WebGuardDemoActivity.launch(
                            firstTipActivity
                        )
                        2 -> WifiCheckerLauncher.start(
                            firstTipActivity
                        )
                        3 -> SymeNixLauncher.start(
                            firstTipActivity
                        )
                        4 -> firstTipActivity.startActivity(
                            Intent(firstTipActivity, EvriVoDemoActivity::class.java)
                        )
                    }
                }
                // The item is indexed again from count because feature only exists inside the
                // callback check.
                FireBaseTracker.getInstance(AppGlobals.appContext)
                    .trackFeelingCuriousIntroduceClick(
                        DebugLog.typeName(
                            items.get(featuresGuideView.count).type
                        )
                    )
            }
            // Type 1 routes the welcome screen by edition: FULL and LITE open the combo
            // permissions screen for a result with request code 103, and any other edition goes
            // straight to the main entry and closes the welcome screen.
            1 -> {
                val welcomeIntroActivity = holder as WelcomeIntroActivity
                val editionType = data as EditionType
                FireBaseTracker.getInstance(AppGlobals.appContext)
                    .trackWelcomeIntroBtnClick(editionType.code)
                var previousName: String? = null
                when (editionType) {
                    EditionType.FULL -> {
                        // The k_from source tag combines the edition with whether the activity
                        // came through the OOT path; for example, FULL with isFromOot true gives
                        // f_organic_full_oot, and with false gives f_organic_full_classical.
                        previousName =
                            (if (welcomeIntroActivity.isFromOot) "f_organic_full_oot" else "f_organic_full_classical")
                        // The skip flag is read from the launching intent's k_from_oot_skip extra,
                        // which defaults to false, and is passed on as k_oot_skip.
                        val isFromOot =
                            welcomeIntroActivity.intent.getBooleanExtra("k_from_oot_skip", false)
                        val intent = Intent(welcomeIntroActivity, ComboPermissionsActivity::class.java)
                        intent.putExtra("k_from", previousName)
                        intent.putExtra("k_show_back", true)
                        intent.putExtra("k_oot_skip", isFromOot)
                        // The result returns to the welcome activity under request code 103;
                        // unlike the fallback branch, the welcome screen is not finished here.
                        welcomeIntroActivity.startActivityForResult(intent, 103)
                        FireBaseTracker.getInstance(welcomeIntroActivity.applicationContext)
                            .trackComboPermissionShown(previousName)
                    }
                    EditionType.LITE -> {
                        // Same flow as FULL, with only the source tag differing, e.g. LITE with
                        // isFromOot false gives f_organic_lite_classical.
                        previousName =
                            (if (welcomeIntroActivity.isFromOot) "f_organic_lite_oot" else "f_organic_lite_classical")
                        val isFromOotLite =
                            welcomeIntroActivity.intent.getBooleanExtra("k_from_oot_skip", false)
                        val intentLite =
                            Intent(welcomeIntroActivity, ComboPermissionsActivity::class.java)
                        intentLite.putExtra("k_from", previousName)
                        intentLite.putExtra("k_show_back", true)
                        intentLite.putExtra("k_oot_skip", isFromOotLite)
                        welcomeIntroActivity.startActivityForResult(intentLite, 103)
                        FireBaseTracker.getInstance(welcomeIntroActivity.applicationContext)
                            .trackComboPermissionShown(previousName)
                    }
                    else -> {
                        val intentTmmsSuiteComMainEntry =
                            Intent(welcomeIntroActivity, TmmsSuiteComMainEntry::class.java)
                        welcomeIntroActivity.startActivity(intentTmmsSuiteComMainEntry)
                        // Finishing removes the welcome screen from the back stack, so pressing
                        // back from the main entry does not return to it.
                        welcomeIntroActivity.finish()
                    }
                }
            }
            // Type 2 opens the system notification settings page for the package name given in
            // holder, posts a ScanEvent on the shared bus, then closes the alert.
            2 -> {
                val closeNotificationAlert = data as CloseNotificationAlert
                val appPackageName = holder as String?
                val intent = Intent()
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", appPackageName)
                closeNotificationAlert.startActivity(intent)
                EventBus.post(EventBusHolder.instance(), ScanEvent())
                closeNotificationAlert.finish()
            }
            // Type 3 toggles the alert's checked flag and mirrors it on the image: the bitmap is
            // cleared when unchecked, and a drawable resource is set when checked.
            3 -> {
                val realtimeAlert = data as RealtimeAlert4PUA
                val imageView = holder as ImageView
                if (realtimeAlert.checked) {
                    realtimeAlert.checked = false
                    imageView.setImageBitmap(null)
                } else {
                    realtimeAlert.checked = true
                    imageView.setImageResource(2131231519)
                }
            }
            // Type 4 forwards the menu item to the activity's own options handler, as if the item
            // had been chosen from its menu.
            4 -> {
                val comboPermissionsActivity = data as ComboPermissionsActivity
                val menuItem = holder as MenuItem
                comboPermissionsActivity.onOptionsItemSelected(menuItem)
            }
            // Type 5 is a debug tool that appends a subscription notification entry, stamped with
            // the current time and named from the spinner selection, and then shows the whole list
            // as JSON.
            5 -> {
                val licenseStatusDebug = data as LicenseStatusDebug
                val debugOutput = licenseStatusDebug.statusList
                val currentTime = System.currentTimeMillis()
                val binding = licenseStatusDebug.viewHolder
                // The whole string is uppercased; for example, a spinner item "renewed" gives
                // SUBSCRIPTION_RENEWED.
                val purchase: String =
                    ("SUBSCRIPTION_" + (binding.spinner as Spinner).selectedItem).uppercase()
                debugOutput.add(
                    IAPNotificationType(
                        currentTime,
                        purchase
                    )
                )
                // holder must be a Gson instance; the full accumulated list is serialized on every
                // click, not only the new entry.
                val debugOutputString: String = (holder as Gson).toJson(debugOutput)
                (binding.textView as TextView).setText(debugOutputString)

                (binding.scrollView as ScrollView).post(ActionRunnable(licenseStatusDebug, 17))
            }
            // Type 6 runs the debug action registered under the key in holder, stores its string
            // result in the adapter's extra map and refreshes the list.
            6 -> {
                val debugActivity: MoreDebugActivity =
                    ((data as MoreDebugAdapter).items as MoreDebugListener).activity
                val key = holder as String?
                val function = debugActivity.actions.get(key) as Callable<*>?
                if (function != null) {
                    try {
                        // The result is cast to String, so a non-string result throws and is
                        // handled by the catch below, just like a failing action.
                        val result = function.call() as String?
                        val adapter = debugActivity.adapter
                        (adapter.extra as HashMap<String?, String?>)[key] = result
                        adapter.notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(debugActivity, "Error executing function", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            // Type 7 toggles debug state through the view in holder; data is unused.
            7 -> DebugToggleModel.toggleDebug(holder as View)
            // Type 8 opens an edit dialog for one remote config entry, pre-filled with its current
            // value; Confirm passes the field and entry to a listener, and Cancel uses another
            // listener with code 12.
            8 -> {
                val menuHolder = data as RemoteConfigMenuHolder
                val info = holder as RemoteConfigInfo
                val context = menuHolder.container.context
                val builder = AppCompatAlertDialog.Builder(context)
                builder.setTitle(info.keyName)
                val editText: TextView = EditText(menuHolder.container.context)
                editText.setText(info.value)
                builder.setPositiveButton("Confirm", RemoteConfigDialogListener(editText, info, 0))
                builder.setNegativeButton("Cancel", com.pelsavio.tmmssuite.consumer.main.ui.ActionClickListener(12))
                // Reset is offered only for entries already marked as edited.
                if (info.isEdited) {
                    builder.setNeutralButton("Reset", DialogClickDispatcher(info, 3))
                }
                // The field is attached to the created dialog rather than the builder, because
                // AlertDialog.setView is the overload that accepts per-side spacing.
                val dialog = builder.create()
                val spacingLeft = AppUtils.dpToPx(menuHolder.container.context, 8f)
                val spacingRight = AppUtils.dpToPx(menuHolder.container.context, 8f)
                // edit field with 8dp horizontal spacing
                dialog.setView(editText, spacingLeft, 0, spacingRight, 0)
                dialog.show()
            }
            // Type 9 hands the click, together with the clicked view, to the privacy dialog
            // adapter's item handler.
            9 -> PrivacyDialogAdapter.onItemClick(
                data as PrivacyDialogAdapter,
                holder as PrivacyItemData?,
                v
            )
            // Type 10 logs the holder string as the source of the tap before starting the
            // package's launch intent.
            10 -> {
                val activity = data as PermissionDescriptionActivity
                FireBaseTracker.getInstance(activity.applicationContext)
                    .trackGotoTMMSFromPermissionDescription(holder as String?)
                // relaunch this app's main entry
                activity.startActivity(activity.packageManager.getLaunchIntentForPackage(activity.applicationContext.packageName))
            }
            // Type 11 sets the unlock-requested flag and redraws the lock screen in its current
            // state, but only when unlocking is allowed; otherwise nothing changes.
            11 -> {
                val context = data as Context
                val lockScreenView = holder as AppLockScreenView
                if (AppLockSettings.canUnlock(context)) {
                    // LockState.unlockRequested is process-wide state that type 13 also sets.
                    LockState.unlockRequested.set(true)
                    lockScreenView.refresh(lockScreenView.currentState)
                }
            }
            // Type 12 confirms on the lock screen view and then closes the choice dialog held in
            // holder.
            12 -> {
                val lockScreenView = data as AppLockScreenView
                AppLockScreenView.onDialogConfirm(lockScreenView)
                (holder as LockDialog).dismiss()
            }
            // Type 13 follows the same unlock path as type 11, applied to the OIDC variant of the
            // lock screen.
            13 -> {
                val context = data as Context
                val lockScreenViewOidc = holder as ApplockScreenViewOIDC
                if (AppLockSettings.canUnlock(context)) {
                    LockState.unlockRequested.set(true)
                    lockScreenViewOidc.refresh(lockScreenViewOidc.currentState)
                }
            }
            // Type 14 opens the website filter category page, passing the group id from holder as
            // CATEGORY_GROUP_ID; the fragment's host activity serves as the intent's context.
            14 -> {
                val mGuideWebSiteFilterFragment =
                    data as WebsiteFilterFragment
                val activity = mGuideWebSiteFilterFragment.activity
                val intent = Intent(activity, WebsiteFilterCategoryActivity::class.java)
                intent.putExtra("CATEGORY_GROUP_ID", holder as Int?)
                mGuideWebSiteFilterFragment.startActivity(intent)
            }
            // Types 15 to 19 share one pattern: run the callback with the dialog from holder, then
            // dismiss it, so the callback sees the dialog while it is still showing.
            15 -> {
                val callBlockDialogPlusCustom =
                    data as CallblockDialogAction
                val alertDialog = holder as AlertDialog
                callBlockDialogPlusCustom.invoke(alertDialog)
                alertDialog.dismiss()
            }
            16 -> {
                val callBlockDialog =
                    data as CallblockDialogAction
                val alertDialog = holder as AlertDialog
                callBlockDialog.invoke(alertDialog)
                alertDialog.dismiss()
            }
            // Same pattern as type 15, with a UiActionFunction as the callback.
            17 -> {
                val callBlockUiAction =
                    data as UiActionFunction
                val alertDialogCallBlock = holder as AlertDialog
                callBlockUiAction.invoke(alertDialogCallBlock)
                alertDialogCallBlock.dismiss()
            }
            18 -> {
                // Same pattern as type 15, with a MarkSagaAcceptedCallback as the callback.
                val markSagaAcceptedCallback =
                    data as MarkSagaAcceptedCallback
                val alertDialogMarkSaga = holder as AlertDialog
                markSagaAcceptedCallback.invoke(alertDialogMarkSaga)
                alertDialogMarkSaga.dismiss()
            }
            // Type 19 accepts a null callback and still dismisses the dialog.
            19 -> {
                val function = data as Function1<AlertDialog?, Unit>?
                val invoke = holder as AlertDialog
                if (function != null) {
                    function.invoke(invoke)
                }
                invoke.dismiss()
            }
            // Type 20 records the not-now tap and dismisses the dialog; here the dialog is in data
            // and the context is in holder, the reverse of types 15 to 19.
            20 -> {
                val context = holder as Context
                val dialogCallBlock = data as AlertDialog
                FireBaseTracker.getInstance(context).trackCallblockTapShortcutNotNow()
                dialogCallBlock.dismiss()
            }
            // Type 21 forwards a notification item's id, title, content, intent URI and priority
            // to the host activity when that activity is a NotificationCenterActivity.
            21 -> {
                val adapter = data as SimpleConstraintAdapter
                val modelHolder = holder as ModelHolder?
                try {
                    val attachedActivity = (adapter.wrapped as NotificationCenterFragment).activity
                    // A safe cast, so any other host activity skips the call without error.
                    val activity = attachedActivity as? NotificationCenterActivity
                    if (activity != null) {
                        // A null holder throws here; the catch below prints the exception, and the
                        // click does nothing more.
                        val config = modelHolder!!.config
                        activity.onItemClick(
                            config.notificationId,
                            config.notiTitle,
                            config.notiContent,
                            config.intentURI,
                            config.priority
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Type 22 runs the card's main action with the button's context and a null second
            // argument; cards without such an action ignore the click.
            22 -> {
                val cardData = data as CardData
                val mainButtonAction = cardData.onClick
                if (mainButtonAction != null) {
                    val context = (holder as Button).context
                    mainButtonAction.invoke(context, null)
                }
            }
            // Type 23 posts a click event with the card id to the given bus; here the card is in
            // holder and the bus in data, and a null bus drops the click.
            23 -> {
                val cardData = holder as CardData
                val eventBus = data as EventBus?
                if (eventBus != null) {
                    val id = cardData.id
                    EventBus.post(eventBus, CardClickEvent(id))
                }
            }
            // Type 24 runs the card's sheet action with the context of the holder's how-it-works
            // view and a null second argument.
            24 -> {
                val cardData = data as CardData
                val viewHolder = holder as CardViewHolder
                val howItWorksAction = cardData.sheet
                if (howItWorksAction != null) {
                    val context = viewHolder.howItWorksView.context
                    (howItWorksAction as Function2<Context, Any?, Any?>).invoke(context, null)
                }
            }
            // Type 25 opens the page built by newSssWebViewIntent with argument 1 and then closes
            // the secure-file popup.
            25 -> {
                val closeButton: View = data as Button
                val secureFileDestroy1 = holder as B1_2
                // These two telemetry events are sent only when the settings visibility flag
                // equals 2.
                if (FeatureFlags.getSssSettingsVisible() == 2) {
                    TelemetryCollectionManager.sssGotItClick()
                    TelemetryCollectionManager.sssPopupDoneOK()
                }
                try {
                    val context = closeButton.context
                    val sssWebViewActivity =
                        AppLockBase.newSssWebViewIntent(
                            1,
                            context
                        )
                    // CLEAR_TOP clears any activities above an existing instance of the target;
                    // NEW_TASK is needed because the button's context need not be an Activity.
                    sssWebViewActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    sssWebViewActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    closeButton.context.startActivity(sssWebViewActivity)
                    (secureFileDestroy1.e as SssDialog).dismiss()
                    // After the dialog in e is dismissed, the optional popup callback in c and
                    // then the dismiss listener in d are notified, in that order.
                    val popupCallback = secureFileDestroy1.c as SssPopupCallback?
                    if (popupCallback != null) {
                        popupCallback.onClosed()
                    }
                    val dismissListener = secureFileDestroy1.d as SssDismissListener?
                    if (dismissListener != null) {
                        dismissListener.onDismiss()
                    }
                } catch (e: Exception) {
                    // A failure at any step skips the remaining steps; the exception is printed
                    // and the click ends there.
                    e.printStackTrace()
                }
            }
            else -> {
                // The fallback for every other type opens the page built with argument 4 using the
                // context in a, then closes the popup the same way as type 25.
                val secureFileDestroy2 =
                    data as B1_2
                try {
                    val context = secureFileDestroy2.a as Context
                    context.startActivity(AppLockBase.newSssWebViewIntent(4, context))
                    (secureFileDestroy2.e as SssDialog).dismiss()
                    val popupCallback = secureFileDestroy2.c as SssPopupCallback?
                    if (popupCallback != null) {
                        popupCallback.onClosed()
                    }
                    val dismissListener = secureFileDestroy2.d as SssDismissListener?
                    if (dismissListener != null) {
                        dismissListener.onDismiss()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Returning early on failure means neither the holder callback nor the
                    // telemetry below runs.
                    return
                }
                // holder may be null; the review-now telemetry is still sent unless the callback
                // throws first.
                val callback = holder as OIDCCallback?
                try {
                    if (callback != null) {
                        callback.invoke()
                    }
                    TelemetryCollectionManager.sssPopupIDSReviewNow()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
