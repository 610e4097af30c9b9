/*
 * Routes clicks from many unrelated screens through one View.OnClickListener: each instance pairs
 * an integer kind with a target object, and onClick switches on kind, casts target to the type
 * that branch expects and runs that screen's action. The cast is the only link between kind and
 * target, so a mismatched pair fails with ClassCastException at click time rather than at
 * construction. Most branches close the screen, launch another activity (permissions, purchase,
 * login, account creation), flip UI state on the target, or start background work through AppScope
 * coroutines or the shared worker executor. The dispatcher keeps only the pair it was built with;
 * all other state lives in the targets.
 */
package app.receiver

import com.pelsavio.tmmspersonal.R

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import app.account.AccountStatus
import app.crash2.AccountUtils
import app.debug.BoastResultView
import tls.platform.AppScope
import app.crash.AppApkFragment
import app.crash.AppUsageFragment
import app.crash.DialogClickListener
import app.dialog.DialogButtonListener
import app.dialog2.DialogBuilder
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.task4.TaskExecutors
import app.lock.ui.HoleRect
import app.info.AppInfo
import app.info.RecentAppInfo
import app.lazy.LazyRef
import com.pelsavio.tmmssuite.consumer.antispam.LicenseState
import app.license.PaymentStatusManager
import app.log.AppGlobals
import app.log.Logger2
import app.log.PackageHelper
import app.log.PackageConflictHelper
import app.manager.holder.RowAnimator
import app.notification.ui.NotificationScanFragment
import com.pelsavio.vpn.utils.PermissionUtils
import app.popup.DialogHolder
import app.prefs.PrefsHolder
import app.sss.SssHelper
import app.report2.BottomReportPopup
import calmerix.CalmeRixFragment
import common.CommonUtils
import app.scan7.ScanManager
import app.scan3.ContextHolder
import app.scanalert.CloseAlertEvent
import app.alert.ScanAlertHelper
import app.workers.TaskDispatcher
import app.util3.WebSecurityUtils
import app.timer.PrivacyViewHolder
import app.update.UpdateViewHolder
import app.text.UrlExtractor
import app.util.AppUtils
import app.guard.SecurityHelper
import app.waiting.DialogHelper
import com.pelsavio.android.base.accessibility.TmA11yService
import com.pelsavio.appmanager.ui.AppManagerActivity
import com.pelsavio.mpa.MpaUtil
import com.pelsavio.optimizer.ui.RunningAppsActivity
import com.pelsavio.tmmssuite.antimalware.scan.CloseNotificationAlert
import com.pelsavio.tmmssuite.antimalware.scan.NetworkAlert4Privacy
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication
import com.pelsavio.tmmssuite.consumer.antitheft.ui.Login4AntiThief
import com.pelsavio.tmmssuite.consumer.antitheft.uninstallprotection.EnableAlertDialog
import com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountBaseInfoPageActivity
import com.pelsavio.tmmssuite.consumer.login.ui.Login
import com.pelsavio.tmmssuite.consumer.main.ui.AllFeaturesListActivity
import com.pelsavio.tmmssuite.consumer.main.ui.DeleteAccountWebViewActivity
import com.pelsavio.tmmssuite.consumer.main.ui.DelegateHolder
import com.pelsavio.tmmssuite.consumer.main.ui.MainUiHost
import com.pelsavio.tmmssuite.consumer.main.ui.PurchaseSkuView
import com.pelsavio.tmmssuite.consumer.main.ui.SsoLoginActivity
import com.pelsavio.tmmssuite.consumer.main.ui.guide.FirstTipActivity
import com.pelsavio.tmmssuite.consumer.main.ui.onboarding.EnabledFeaturesTipActivity
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity
import com.pelsavio.tmmssuite.consumer.main.ui.permissions.ComboPermissionItemView
import com.pelsavio.tmmssuite.consumer.main.ui.permissions.ComboPermissionsActivity
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.WtpFeedbackActivity
import com.pelsavio.tmmssuite.consumer.wtp.symenix.ui.SymeNixActivity
import com.pelsavio.tmmssuite.debug.ExtraControlDebug
import com.pelsavio.tmmssuite.debug.LicenseStatusDebug
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.PurchaseTracker
import com.pelsavio.uicomponent.BaseListActivity
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

// Shared click listener; `kind` selects which screen's handler runs on `target`.
class ClickDispatcher : View.OnClickListener {
    /**
     * Fixed at construction and read on every click; branches exist for 0 through 28, and any
     * other value reaches the else branch, which treats target as an SsoLoginActivity.
     */
    val kind: Int
    /**
     * Typed Any so one class can serve every screen; each branch casts it to the single type that
     * kind expects.
     */
    val target: Any

    constructor(target: Any, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Always builds kind 22 for the given target, so a click shows only the non-debug toast and
     * never reads the target.
     */
    constructor(gson: com.google.gson.Gson?, target: LicenseStatusDebug) : this(target, 22)

    override fun onClick(view: View) {
        // Branches are not in numeric order; matching is by value, so their order has no effect.
        when (kind) {
            3 -> {
                val frag = target as AppApkFragment
                // Reloads frag.items from the adapter's current selection on every click, so the
                // dialog count always matches what is checked now.
                frag.items = frag.adapter!!.getSelectedItems()
                // An empty selection shows a toast and no dialog.
                if (frag.items!!.size > 0) {
                    // The selection count is formatted into the message, e.g. 3 checked apps gives
                    // the plural delete text with 3.
                    var content = frag.getString(R.string.delete_title_message, frag.items!!.size)
                    if (frag.items!!.size == 1) {
                        val adapter = frag.adapter!!
                        val selectedApps = ArrayList<AppInfo>()
                        for (group in 0 until adapter.groups.size) {
                            for (child in 0 until (adapter.children[group] as List<*>).size) {
                                val info = (adapter.children[group] as List<*>)[child] as AppInfo
                                if (info.isSystem) {
                                    selectedApps.add(info)
                                }
                            }
                        }
                        if (selectedApps.size == 1) {
                            content = frag.getString(
                                R.string.system_app_title_message, selectedApps[0].appName
                            )
                        }
                    }
                    // This branch only builds and shows the dialog; whatever happens on confirm or
                    // cancel belongs to the two listeners passed in.
                    val builder = DialogBuilder(frag.getActivity())
                    builder.setTitle(R.string.delete_title)
                    builder.message = content
                    builder.setPositiveButton(
                        R.string.delete_action,
                        DialogButtonListener(16)
                    )
                    builder.setNegativeButton(
                        R.string.cancel_button,
                        DialogClickListener(
                            frag, 0
                        )
                    )
                    builder.create().show()
                } else {
                    Toast.makeText(
                        frag.getActivity(), R.string.choose_uninstall_message,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            4 -> {
                val activity = target as AppManagerActivity
                // Request code 12032 lets the activity tell this permission-screen launch apart in
                // its result callback.
                activity.startActivityForResult(
                    Intent(activity, AllowPermissionsActivity::class.java)
                        .putExtra("is_source", "from_app_manager_freq"),
                    12032
                )
            }

            5 -> {
                val fragment = target as AppUsageFragment
                val adapter = fragment.adapter!!
                val selections = ArrayList<RecentAppInfo>()
                // Selection here comes from enabled across every child of every group.
                for (group in 0 until adapter.groups.size) {
                    for (child in 0 until (adapter.children[group] as List<*>).size) {
                        val info = (adapter.children[group] as List<*>)[child] as RecentAppInfo
                        if (info.enabled) {
                            selections.add(info)
                        }
                    }
                }
                // Each enabled app is handled in turn: system apps open the platform uninstall
                // prompt with request code 1, others are recorded in pendingPackages and passed to
                // PackageConflictHelper. Several system apps start several prompts one after
                // another.
                if (selections.size > 0) {
                    val iter: Iterator<RecentAppInfo> = selections.iterator()
                    while (iter.hasNext()) {
                        val rai = iter.next()
                        if (rai.isSystemApp()) {
                            val pkgName = rai.pkgName
                            // SecurityException is caught per app, so one refused prompt shows a
                            // short toast and the loop continues with the next app.
                            try {
                                val uri = Uri.parse("package:$pkgName")
                                fragment.startActivityForResult(
                                    Intent(
                                        Intent.ACTION_DELETE, uri
                                    ), 1
                                )
                            } catch (e: SecurityException) {
                                e.printStackTrace()
                                Toast.makeText(
                                    AppGlobals.appContext, R.string.system_app_message2,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            // The package is recorded in pendingPackages before the helper runs on
                            // it.
                            fragment.pendingPackages.add(rai.pkgName)
                            PackageConflictHelper.resolveConflict(fragment.getActivity(), rai.pkgName)
                        }
                    }
                } else {
                    // No enabled app anywhere in the list only shows a hint toast.
                    Toast.makeText(
                        fragment.getActivity(),
                        R.string.zhs_choose_action_message, Toast.LENGTH_SHORT
                    ).show()
                }
            }

            8 -> {
                val resultView = target as BoastResultView
                // The result view is marked finished and its activity finished before routing; ctx
                // still refers to that activity and is used to start the next screen.
                resultView.finished = true
                resultView.activity.finish()
                val ctx = resultView.activity
                // Premium-locked users are tracked first. The purchase screen opens only when
                // no payment status popup is shown instead.
                if (LicenseState.isPremiumLocked(ctx)) {
                    PurchaseTracker.triggerPurchaseTrack(
                        ctx.applicationContext,
                        "fromSystemTuner"
                    )
                    // The purchase intent is built first; if PaymentStatusManager shows its own
                    // popup the intent is dropped, and the from extra is added only when the
                    // screen really launches.
                    val i = SssHelper.createPurchaseIntent(ctx, "boast", false)
                    i.putExtra("intent_extra_from_premium_features", true)
                    if (!PaymentStatusManager.showStatusPopupIfNeeded(ctx)) {
                        i.putExtra("from", "app_freeze")
                        ctx.startActivity(i)
                    }
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if (TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.instance) &&
                        PermissionUtils.hasPermission(
                            ctx, Manifest.permission.CALL_PHONE
                        )
                        && PermissionUtils.hasOverlayPermission(ctx) && PermissionUtils.hasUsageAccess(
                            ctx
                        )
                    ) {
                        RunningAppsActivity.start(ctx, true)
                    } else {
                        ctx.startActivity(
                            Intent(ctx, AllowPermissionsActivity::class.java)
                                .putExtra("is_source", "from_system_tuner")
                        )
                    }
                } else {
                    // On M and below only the accessibility service and CALL_PHONE are checked
                    // before opening the running-apps screen.
                    if (TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.instance) &&
                        PermissionUtils.hasPermission(
                            ctx,
                            Manifest.permission.CALL_PHONE
                        )
                    ) {
                        RunningAppsActivity.start(ctx, true)
                    } else {
                        ctx.startActivity(
                            Intent(ctx, AllowPermissionsActivity::class.java)
                                .putExtra("is_source", "from_system_tuner")
                        )
                    }
                }
            }

            9 -> {
                val lgi = target as Login
                // Compares by identity with the shared singleton; any other method, including
                // none, counts as visible, so that click switches the field to hidden.
                if (lgi.passwordInput.transformationMethod === PasswordTransformationMethod.getInstance()) {
                    lgi.passwordInput.transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                    // The button image tracks the new state: show icon while text is readable,
                    // hide icon while masked.
                    lgi.showPasswordButton.setImageResource(R.drawable.account_login_show)
                } else {
                    lgi.passwordInput.transformationMethod =
                        PasswordTransformationMethod.getInstance()
                    lgi.showPasswordButton.setImageResource(R.drawable.account_login_hide)
                }
                // Changing the transformation method can move the caret, so it is put back after
                // the last character.
                lgi.passwordInput.setSelection(lgi.passwordInput.length())
            }

            10 -> {
                val fragment = target as NotificationScanFragment
                fragment.openAllowPermissions()
            }

            11 -> {
                val holder = target as DialogHolder
                // A failed cast or dismiss is printed and swallowed, so this click only logs a
                // stack trace instead of throwing.
                try {
                    (holder.dialog as AlertDialog).dismiss()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            12 -> {
                val activity = target as FirstTipActivity
                // Both events are tracked before the step advances, so the tracked step is the one
                // the user just left.
                FireBaseTracker.getInstance(activity).trackFirstTipNext()
                FireBaseTracker.getInstance(activity)
                    .trackClick("first_tip_step_" + activity.tipStep)
                // The step lives in prefs and is capped at 4: stored 1 becomes 2 and draws step
                // two; 2 becomes 3 and ends or hands off; 3 becomes 4 and 4 stays 4, and in those
                // cases only tracking runs.
                var currentTipVersion: Int = PrefsHolder.getFirstTipStep()
                if (currentTipVersion < 4) {
                    ++currentTipVersion
                }
                PrefsHolder.setFirstTipStep(currentTipVersion)
                if (currentTipVersion == 2) {
                    activity.tipStep = 2
                    val screenWidth: Int =
                        AppUtils.getScreenWidth(activity)
                    // Hole width is the measured tip text width plus 44dp plus 96dp, clamped to
                    // the screen width when that width is positive; height is 38dp + 12dp, i.e.
                    // 50dp.
                    val holeRect = HoleRect()
                    val tipTextWidth: Int =
                        activity.measureTextWidth() + AppUtils.dpToPx(activity, 44f) +
                                AppUtils.dpToPx(activity, 96f)
                    holeRect.width = tipTextWidth
                    val screenDisplayWidth: Int =
                        AppUtils.getScreenWidth(activity)
                    if (screenDisplayWidth > 0 && holeRect.width > screenDisplayWidth) {
                        holeRect.width = screenDisplayWidth
                    }
                    holeRect.height =
                        AppUtils.dpToPx(activity, 38f) + AppUtils.dpToPx(
                            activity,
                            12f
                        )
                    // Centres the hole horizontally, e.g. screen 1080px and hole 800px give left =
                    // 140.
                    holeRect.left = ((screenWidth - holeRect.width) / 2f).toInt()
                    // Top is a dimension resource minus the status bar height minus 6dp, then 12dp
                    // is added back below.
                    val topOffset: Int = activity.resources.getDimensionPixelSize(2131165352) -
                            activity.statusBarHeight - AppUtils.dpToPx(activity, 6f)
                    holeRect.top = topOffset + AppUtils.dpToPx(
                        AppGlobals.appContext,
                        12f
                    )
                    activity.bgView.setHoleRect(holeRect)
                    activity.bgView.requestLayout()
                    // The hand sits at 55% of the hole's height and 30.5% of its width, e.g. top
                    // 300, height 150, left 140, width 800 give topMargin 382 and leftMargin 384.
                    activity.handLayoutParam.topMargin =
                        (holeRect.top + holeRect.height - holeRect.height * 0.45f).toInt()
                    activity.handLayoutParam.leftMargin =
                        (holeRect.left + holeRect.width * 0.305f).toInt()
                    (activity.binding.frameLayout as FrameLayout).layoutParams =
                        activity.handLayoutParam
                    (activity.binding.tipText as TextView).text =
                        activity.getString(R.string.first_tip_content_2)
                    (activity.binding.stepNumber as TextView).text = "2"
                } else if (currentTipVersion == 3) {
                    // Classic tip mode 3 ends the tips entirely; any other mode moves on to the
                    // features guide.
                    if (ABTest.getClassicTipMode() == 3) {
                        PrefsHolder.finishTips()
                        activity.finish()
                    } else {
                        activity.showFeaturesGuide()
                    }
                }
            }

            22 -> {
                Toast.makeText(
                    AppGlobals.appContext,
                    "Not available for non-debug builds.", Toast.LENGTH_SHORT
                ).show()
            }

            23 -> {
                val holder = target as PrivacyViewHolder
                // Checks the running scan before the running update, so when both are active the
                // scan message wins.
                val scanning: Boolean = ScanManager.isScanning()
                val animator = holder.views as RowAnimator
                if (scanning) {
                    (animator.titleText as TextView).text = "Another scan is running, please wait"
                } else if (ScanAlertHelper.isScanInProgress()) {
                    (animator.titleText as TextView).text = "Another update is running, please wait"
                } else {
                    // The request flag, elapsed counter and subtitle are reset before the
                    // coroutine starts, so privacyCheck begins from zero.
                    holder.scanRequested = true
                    (holder.elapsed as AtomicLong).set(0)
                    animator.subtitleText.setText("")
                    AppScope.get().launch {
                        holder.privacyCheck()
                    }
                    androidx.transition.y_2.e = "manual"
                    // The on-demand pull is requested right after the check is launched, without
                    // waiting for it.
                    ScanManager.pullOnDemand()
                }
            }

            24 -> {
                val holder = target as UpdateViewHolder
                // Checks in the opposite order to kind 23: a running update is reported before a
                // running scan. Otherwise the helper is disabled, running set to true, elapsed
                // reset and the second panel cleared before privacyCheck2 is launched.
                val updating = ScanAlertHelper.isScanInProgress()
                val animator = holder.views as RowAnimator
                if (updating) {
                    (animator.panelOne as TextView).text = "Another update is running, please wait"
                } else if (ScanManager.isScanning()) {
                    (animator.panelOne as TextView).text = "Another scan is running, please wait"
                } else {
                    ((holder.statusLazy as LazyRef).value as ContextHolder).helper.setEnabled(false)
                    (holder.running as AtomicBoolean).set(true)
                    (holder.elapsed as AtomicLong).set(0)
                    (animator.panelTwo as TextView).text = ""
                    AppScope.get().launch {
                        holder.privacyCheck2()
                    }
                }
            }

            25 -> {
                (target as AllFeaturesListActivity).finish()
            }

            26 -> {
                val webViewActivity = target as DeleteAccountWebViewActivity
                webViewActivity.finish()
            }

            2 -> {
                val edad_act = target as EnableAlertDialog
                // RESULT_OK is set before finish so the caller receives it with the close.
                edad_act.setResult(Activity.RESULT_OK)
                edad_act.finish()
            }

            0 -> {
                val ldpFragment = target as LostDeviceProtectionFragment
                val intent = Intent(
                    ldpFragment.protectionActivity,
                    AllowPermissionsActivity::class.java
                )
                intent.putExtra("is_source", "from_ldp")
                // Started from the fragment with request code 3, so the result comes back to the
                // fragment's own result callback.
                ldpFragment.startActivityForResult(
                    intent,
                    3
                )
            }

            1 -> {
                val lgi = target as Login4AntiThief
                // fromWhichNtn 1 records the login trigger as coming from the enable notification;
                // any other value records it as LDP.
                if (lgi.fromWhichNtn == 1) {
                    MpaUtil.recordLoginTrigger(lgi, "fromEnableLdpNtn")
                } else {
                    MpaUtil.recordLoginTrigger(lgi, "fromLDP")
                }

                // Offline shows dialog 1016 and nothing else runs.
                if (!AppUtils.isNetworkAvailable(lgi)) {
                    lgi.showDialog(1016)
                } else {
                    val ak = AccountUtils.getAccountName(lgi.applicationContext)
                    val email = AccountUtils.getOldAccounts(lgi.applicationContext)
                    // A stored account name starts a credential query with the client token under
                    // a progress dialog; otherwise earlier accounts lead to SSO login, and with
                    // neither the main entry starts.
                    if (ak != "") {
                        CommonUtils.showProgressDialogWithContext(lgi)
                        NetworkJobManager.getInstance(lgi)
                            .startQueryCredentialWithClientToken(
                                ak,
                                "com.pelsavio.tmmssuite.QueryCredentialFromLdp.succ"
                            )
                    } else if (email.isNotEmpty()) {
                        SsoLoginActivity.start(lgi.sourceCode, lgi)
                    } else {
                        lgi.startMainEntry()
                    }
                }
            }

            6 -> {
                // Result codes: 0 accepts, -1 rejects the input as invalid, -2 rejects it for
                // holding more than one URL.
                var result = 0
                val activity = target as WtpFeedbackActivity
                if (!AppUtils.isNetworkAvailable(activity)) {
                    activity.showErrorDialog()
                } else {
                    // The trim predicate drops every character at or below space from both ends,
                    // control characters included.
                    val input = activity.feedbackInput.text.toString().trim { it <= ' ' }
                    // Empty input, or input containing the text of that string resource, is
                    // rejected with -1 before any URL parsing.
                    if (!TextUtils.isEmpty(input) && !input.contains(activity.getString(2131886882))) {
                        val urls = UrlExtractor.extractUrls(input)
                        // Zero URLs gives -1 and several give -2; with exactly one, the input is
                        // normalized by both helpers and must equal that URL ignoring case, else
                        // -1.
                        if (urls.size != 0) {
                            for (url in urls.keys) {
                                Logger2.warn("WtpFeedbackActivity", "url: " + url)
                            }
                            if (urls.size > 1) {
                                Logger2.warn("WtpFeedbackActivity", "url more than one: " + urls.size)
                                result = -2
                            } else {
                                val withProtocol = UrlExtractor.normalizeUrl(WebSecurityUtils.normalizeUrl(input))
                                Logger2.debug("WtpFeedbackActivity", "input with protocol: " + withProtocol)
                                if (!withProtocol.equals(
                                        urls.keys.iterator().next() as String?,
                                        ignoreCase = true
                                    )
                                ) {
                                    result = -1
                                }
                            }
                        } else {
                            result = -1
                        }
                    } else {
                        Logger2.debug("WtpFeedbackActivity", "no url needed to feedback")
                        result = -1
                    }
                    // -2 and -1 pick different message resources for the same toast icon.
                    if (result < 0) {
                        Logger2.warn("WtpFeedbackActivity", "invalid url: " + input)
                        if (result == -2) {
                            AppUtils.showToast(activity, 2131231389, 2131888292, 1)
                        } else {
                            AppUtils.showToast(activity, 2131231389, 2131887241, 1)
                        }
                    } else {
                        // The progress dialog is stored on the activity before the work is queued;
                        // TaskDispatcher gets both the normalized and the raw input and runs on
                        // the worker executor rather than in the click.
                        activity.progressDialog =
                            AppUtils.showProgressDialog(activity, activity.getString(2131888725))
                        val normalized = WebSecurityUtils.normalizeUrl(input)
                        TaskExecutors.getInstance().workerExecutor.execute(
                            TaskDispatcher(activity, normalized, input, 2)
                        )
                    }
                }
            }

            7 -> {
                val popup = target as BottomReportPopup
                val host = popup.activity
                val intent = SssHelper.createPurchaseIntent(host, "report_bottom_popup", false)
                // Same gating as the purchase path in kind 8: a payment status popup replaces the
                // purchase screen, and from is set only when it opens.
                if (!PaymentStatusManager.showStatusPopupIfNeeded(host)) {
                    intent.putExtra("from", popup.fromPage)
                    host.startActivity(intent)
                }
            }

            13 -> {
                (target as BaseListActivity<*>).onBackClicked()
            }

            14 -> {
                val activity = target as EnabledFeaturesTipActivity
                activity.finish()
            }

            15 -> {
                (target as SymeNixActivity).finish()
            }

            16 -> {
                val alert = target as CloseNotificationAlert
                val bus = EventBusHolder.get()
                // The close event goes out on the shared bus before the alert activity finishes.
                EventBus.post(bus, CloseAlertEvent())
                alert.finish()
            }

            17 -> {
                (target as NetworkAlert4Privacy).finish()
            }

            18 -> {
                val item = target as ComboPermissionItemView
                if (item.clickCallback != null) {
                    Unit
                }
            }

            19 -> {
                val fragment = target as CalmeRixFragment
                val installer = fragment.safeInstaller
                // The install is completed with false for the installer's target package, then the
                // installer itself is finished.
                PackageHelper.finishInstall(installer, installer.targetPackage, false)
                installer.finish()
            }

            20 -> {
                val outerActivity = target as Activity
                // Opens the built detail URL with ACTION_VIEW, leaving the choice of handling app
                // to the system; any Activity can be the target.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setData(
                    Uri.parse(
                        SecurityHelper.buildMoreDetailUrl(
                            outerActivity,
                            "Full", "LGLPriv"
                        )
                    )
                )
                outerActivity.startActivity(intent)
            }

            21 -> {
                val dbg = target as ExtraControlDebug
                // The context comes from the binding's action view and is used both to start the
                // screen and for tracking.
                val context = dbg.binding.action.context
                val intent = Intent(context, ComboPermissionsActivity::class.java)
                intent.putExtra("k_from", "f_store_mob")
                intent.putExtra("k_show_back", false)
                context.startActivity(intent)
                // The shown event uses the same f_store_mob tag put in the intent's k_from extra.
                FireBaseTracker.getInstance(context.applicationContext)
                    .trackComboPermissionShown("f_store_mob")
            }

            27 -> {
                val popup = target as MainUiHost
                // The flag is cleared together with hiding the view so popupShowing matches what
                // is on screen.
                popup.popupShowing = false
                popup.popupView.visibility = View.GONE
            }

            28 -> {
                val skuView = target as PurchaseSkuView
                val bus = skuView.clickBus
                // Without a bus the click is ignored; otherwise the SKU item is posted wrapped in
                // a DelegateHolder.
                if (bus != null) {
                    EventBus.post(bus, DelegateHolder(skuView.skuItem))
                }
            }

            else -> {
                // Every kind without its own branch lands here, so target must be an
                // SsoLoginActivity.
                val gli = target as SsoLoginActivity
                if (!gli.isNetworkConnected(gli)) {
                    // Offline shows dialog 10031 and skips the account checks.
                    gli.showDialog(10031)
                } else {
                    if (AccountStatus.hasAccount()) {
                        // An existing account shows dialog 30 instead of opening account creation.
                        DialogHelper.showDialog(30, gli)
                    } else {
                        val it = Intent()
                        it.setClass(gli, CreateAccountBaseInfoPageActivity::class.java)
                        it.putExtra("from_page", gli.fromPage)
                        it.putExtra("input_ak", gli.inputAk)
                        // productID and productType are copied from the launching intent; when
                        // absent they are passed on as null.
                        it.putExtra("productID", gli.intent.getStringExtra("productID"))
                        it.putExtra("productType", gli.intent.getStringExtra("productType"))
                        gli.startActivity(it)
                    }
                }
            }
        }
    }
}
