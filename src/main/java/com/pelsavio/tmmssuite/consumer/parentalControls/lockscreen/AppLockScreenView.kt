/*
 * Shows a full-screen lock overlay that asks for a pattern, PIN or password before the package in
 * pkgName can be used. AppLockSettings.getLockType() picks which input is visible. The init block
 * inflates the layout, stores the input views in a PlanViewHolder, subscribes to AppLockEvent on
 * the event bus and registers a close-system-dialogs receiver. Each listener it installs gets this
 * view plus a selector number. Failed attempts are counted in pinController, and a lockdown is
 * persisted in AppLockSettings.prefs as a flag plus a timestamp, which updatePinLockdown reads to
 * show a countdown or to clear it. clear and onDetachedFromWindow tear down the bus job and the
 * timer.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen

import com.pelsavio.tmmspersonal.R

import app.scan.DispatchFunction
import app.coroutine.EventBusHolder
import app.coroutine.EventBus
import app.guide.listener.DebouncedClickListener
import app.log.Logger2
import app.log.PackageUtils
import app.manager.holder.PlanViewHolder
import app.tutorial.ViewFinder
import app.background.TimeoutCountDownTimer
import com.pelsavio.tmmssuite.consumer.main.ui.ActionClickListener
import app.dialog2.DialogBuilder
import app.callbacks.ActionCallback
import app.debugtools.DialogClickListener
import app.lockscreen.listeners.HomeKeyReceiver
import app.lockscreen.listeners.LockScreenClickListener
import app.lockscreen.listeners.LockScreenKeyListener
import app.lockscreen.listeners.LockScreenResetTask
import app.lockscreen.listeners.LockScreenListener
import app.lockscreen.listeners.AppLockEvent
import app.lockscreen.listeners.FingerprintLockController
import app.lockscreen.listeners.LockRegistry
import applock.PatternHolder
import app.callbacks2.CallbackDispatcher
import app.account.listeners.PinTextWatcher
import app.lock2.DismissedEventTask
import app.lock2.AppLockSettings
import app.lock.ui.AppLockFragment
import app.prefs.PrefsHolder
import app.ui.fingerprint.FingerprintView
import app.ui.fingerprint.FingerprintView2
import app.util.AppUtils
import app.feature.FeatureGate
import app.permission.util.SystemUtils
import tls.platform.AppScope
import app.context.ContextHolder

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageItemInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.pelsavio.socialprivacyscanner.core.controller.DispatchRunnable
import app.dialog.DialogButtonListener
import com.pelsavio.tmmssuite.consumer.parentalControls.page.FingerprintTutorialActivity
import com.pelsavio.tmmssuite.consumer.parentalControls.page.ForgetPasswordWebViewActivity
import com.pelsavio.tmmssuite.util.PINView
import com.pelsavio.tmmssuite.util.PatternView
import com.pelsavio.uicomponent.EditTextDisableAutofill

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.math.ceil

/**
 * Built only through this custom constructor, so the standard view constructors are absent and the
 * lint check is suppressed; callback is handed on to the fingerprint view created in
 * setFingerprintEnabled.
 */
@SuppressLint("ViewConstructor")
class AppLockScreenView(
    context: Context,
    val pkgName: String,
    val className: String?,
    private val launchedFromSettings: Boolean,
    fingerprintDisabled: Boolean,
    private val callback: ContextHolder
) : FrameLayout(context), LockScreenListener, PatternHolder, FingerprintView2 {
    /**
     * Countdown started by updatePinLockdown while a lockdown is active; null when none runs, and
     * nulled again in clear, on detach and when the lockdown expires.
     */
    private var lockTimer: TimeoutCountDownTimer? = null
    /**
     * Set by hide; when still true at detach the dismissed-event task is skipped, and it is reset
     * to false after every detach.
     */
    private var detachHandled = false
    /**
     * Owns the failed-attempt count, plus a job and a handler that onDetachedFromWindow cancels
     * and empties.
     */
    val pinController: FingerprintLockController =
        FingerprintLockController(this, context, pkgName, className, fingerprintDisabled)
    /**
     * Ties the AppLockEvent subscription to this view; cancelling it through EventBusHolder ends
     * delivery.
     */
    private val job: CompletableJob = Job()
    /**
     * Created lazily on the older fingerprint path of setFingerprintEnabled, dismissed on detach,
     * and nulled by onFingerprintReset so the next call builds a fresh one.
     */
    private var fingerprintView: AppLockScreenFingerprintView? = null
    /**
     * Filled once in init; other methods cast its fields back to their concrete view types.
     */
    val viewHolder: PlanViewHolder
    /**
     * Registered at the end of init and unregistered only in onDetachedFromWindow.
     */
    private val closeDialogReceiver: HomeKeyReceiver
    var pendingFlag = false

    companion object {
        private const val INIT_STATE = 0

        /**
         * The new-task flag lets the activity start from the view's context even when that is not
         * an activity; the sync preference is set after the start call.
         */
        @JvmStatic
        fun openForgetPassword(view: AppLockScreenView) {
            val context = view.context
            val intent = Intent()
            intent.setClass(view.context, ForgetPasswordWebViewActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            PrefsHolder.prefs.putBoolean("need_sync_passwd", true)
        }
    }

    init {
        // Inflated with attachToRoot false and then added explicitly, so root is the layout's own
        // top view and findRequired searches beneath it.
        val root = LayoutInflater.from(context).inflate(2131558527, this, false)
        addView(root)

        // Every view of the layout is required; a missing one aborts with its resource name.
        fun findRequired(id: Int): View =
            ViewFinder.findChildViewById(id, root)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        // Some views are looked up only so a missing one fails fast; their results are discarded.
        findRequired(2131361933)
        val backLayout = findRequired(2131361934) as RelativeLayout
        val titleText = findRequired(2131361935) as TextView
        findRequired(2131361936)
        val forgotButton = findRequired(2131361990) as Button
        val pinView = findRequired(2131362320) as PINView
        val passwordEdit = findRequired(2131362325) as EditTextDisableAutofill
        val lockIcon = findRequired(2131362548) as ImageView
        val appLockIcon = findRequired(2131362549) as ImageView
        val appIcon = findRequired(2131362621) as ImageView
        findRequired(2131362830)
        findRequired(2131362822)
        val pinLayout = findRequired(2131362851) as RelativeLayout
        val passwordLayout = findRequired(2131362852) as RelativeLayout
        val contentLayout = findRequired(2131362855) as RelativeLayout
        val patternLayout = findRequired(2131362859) as RelativeLayout
        findRequired(2131363681)
        val messageText = findRequired(2131363772) as TextView
        findRequired(2131363915)
        val forgotPasswordText = findRequired(2131364037) as TextView
        val errorText = findRequired(2131364134) as TextView
        val fingerprintText = findRequired(2131364302) as TextView
        val patternView = findRequired(2131364394) as PatternView

        val holder = PlanViewHolder()
        holder.titleText = titleText
        holder.forgotButton = forgotButton
        holder.pinView = pinView
        holder.passwordEdit = passwordEdit
        holder.pinLayout = pinLayout
        holder.passwordLayout = passwordLayout
        holder.patternLayout = patternLayout
        holder.forgotPasswordText = forgotPasswordText
        holder.errorText = errorText
        holder.fingerprintText = fingerprintText
        holder.patternView = patternView
        viewHolder = holder
        (root as RelativeLayout).isFocusableInTouchMode = true
        // AppLockEvent deliveries go to ActionCallback with selector 12; because the subscription
        // is bound to job, cancelling job stops them.
        EventBus.subscribe(EventBusHolder.scope(), job, null, AppLockEvent::class.java, ActionCallback(this, 12), 2)

        val widthPixels = context.resources.displayMetrics.widthPixels
        // The narrow ratio is used when the boolean resource is true or the orientation differs
        // from 2; only a false resource with orientation 2 gives the wide ratio.
        val marginRatio = if (getContext().resources.getBoolean(2131034118) ||
            getContext().resources.configuration.orientation != 2
        ) {
            0.15000000000000002
        } else {
            0.45299999999999996
        }
        // Half the ratio goes to each side: a 1080 px screen gives 81 px at 0.15 and 244 px at
        // 0.453 (244.6 truncated).
        val margin = (widthPixels * marginRatio / 2).toInt()
        val params = contentLayout.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(margin, 0, margin, 0)
        contentLayout.layoutParams = params

        // Ordinary packages other than the app's own show a generic message and the real app icon;
        // underscore-prefixed names and the app's own package take the else branch.
        if (!pkgName.startsWith("_") && pkgName != "com.pelsavio.tmmspersonal") {
            appLockIcon.setImageResource(2131231340)
            messageText.text = getContext().getString(2131887738)
            messageText.setTextSize(2, 14.0f)
            // For one specific activity class the icon is read from a different package than
            // pkgName; if no package info is found, appIcon keeps its layout default.
            val info: PackageInfo? = PackageUtils.getPackageInfo(
                if (className == "com.google.android.gms.pay.main.PayActivity") "com.google.android.apps.walletnfcrel" else pkgName
            )
            if (info != null) {
                val applicationInfo: PackageItemInfo = info.applicationInfo!!
                appIcon.setImageDrawable(applicationInfo.loadIcon(PackageUtils.getPackageManager()))
            }
        } else {
            lockIcon.setImageResource(2131231340)
            messageText.setTextSize(2, 18.0f)
            // Drops the first character, so "_abc" becomes "abc"; the key is checked against
            // pendingActions first, then observers, and otherwise falls through to a default
            // message and icon.
            val entryKey = pkgName.substring(1)
            if (LockRegistry.pendingActions.contains(entryKey)) {
                messageText.text = getContext().getString(2131887608)
                appIcon.setImageResource(2131231359)
            } else if (LockRegistry.observers.contains(entryKey)) {
                messageText.text = getContext().getString(2131886271)
                appIcon.setImageResource(2131231365)
            } else {
                messageText.text = getContext().getString(2131886337)
                appIcon.setImageResource(2131231313)
            }
            // Only this branch makes the back area clickable, with selector 2.
            backLayout.setOnClickListener(DebouncedClickListener(LockScreenClickListener(this, 2)))
        }
        forgotPasswordText.paint.flags = 9
        // Selectors 0 and 1 of LockScreenClickListener serve the forgot-password text and the
        // forgot button; the key listeners split PIN (0) from password (1) entry.
        forgotPasswordText.setOnClickListener(DebouncedClickListener(LockScreenClickListener(this, 0)))
        fingerprintText.setOnClickListener(DebouncedClickListener(ActionClickListener(context, this, 11)))
        patternView.setOnCompleteListener(CallbackDispatcher(this, 24))
        pinView.addTextChangedListener(PinTextWatcher(this, 2))
        pinView.setOnKeyListener(LockScreenKeyListener(this, 0))
        passwordEdit.setOnKeyListener(LockScreenKeyListener(this, 1))
        forgotButton.setOnClickListener(DebouncedClickListener(LockScreenClickListener(this, 1)))
        closeDialogReceiver = HomeKeyReceiver(pkgName, 0)
        // From API 33 registration goes through Logger2.registerReceiverCompat; older versions
        // call Context.registerReceiver directly.
        if (Build.VERSION.SDK_INT >= 33) {
            Logger2.registerReceiverCompat(context, closeDialogReceiver, IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"))
        } else {
            context.registerReceiver(closeDialogReceiver, IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"))
        }
    }

    /**
     * Lock type 1 uses the PIN reset title and hint and type 2 the password ones; any other type
     * leaves titleResId at 0 and the hint as inflated. The reset button receives the edit field,
     * the dialog cannot be cancelled, and the in-layout cancel view gets the dialog itself.
     */
    fun showPasswordDialog() {
        val dialogBuilder = DialogBuilder(context, 0)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.password_reset_editdialog, null)
        val hintView = dialogView.findViewById<TextView>(R.id.hint_msg)
        var titleResId = 0
        val lockType = AppLockSettings.getLockType()
        if (lockType != 1) {
            if (lockType == 2) {
                titleResId = R.string.password_reset_title
                hintView.text = context.getString(R.string.password_password_hint)
            }
        } else {
            titleResId = R.string.pin_reset_title
            hintView.text = context.getString(R.string.app_lock_pin_enter_text_new)
        }
        val editText = dialogView.findViewById<EditText>(R.id.edit)
        dialogBuilder.setTitle(titleResId)
        dialogBuilder.customView = dialogView
        dialogBuilder.setPositiveButton(R.string.confirm_continue, DialogButtonListener(8))
        dialogBuilder.setNegativeButton(R.string.password_reset, DialogClickListener(this, editText, 3))
        dialogBuilder.cancelable = false
        val dialog = dialogBuilder.create()
        dialog.show()
        dialogView.findViewById<View>(R.id.cancel_password_reset).setOnClickListener(ActionClickListener(this, dialog, 12))
        // With overlay permission on O or later the window type is changed after the first show;
        // below API 26 a different type is always set; on 26+ without permission the type stays as
        // built.
        if (SystemUtils.canDrawOverlays(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.window?.setType(2038)
        }
        if (Build.VERSION.SDK_INT < 26) {
            dialog.window?.setType(2003)
        }
        dialog.show()
    }

    /**
     * Type 1 shows the PIN input and type 2 the password input; every other value shows the
     * pattern plus the forgot button. updatePinLockdown then redisplays any stored lockdown and
     * may start its timer.
     */
    override fun  show() {
        when (AppLockSettings.getLockType()) {
            1 -> {
                (viewHolder.patternLayout as RelativeLayout).visibility = GONE
                (viewHolder.pinLayout as RelativeLayout).visibility = VISIBLE
                (viewHolder.passwordLayout as RelativeLayout).visibility = GONE
                (viewHolder.forgotButton as Button).visibility = GONE
                (viewHolder.titleText as TextView).text = context.getString(R.string.altscreen_text_lock4)
                (viewHolder.forgotPasswordText as TextView).text = context.getString(R.string.changepinlock)
            }
            2 -> {
                (viewHolder.patternLayout as RelativeLayout).visibility = GONE
                (viewHolder.pinLayout as RelativeLayout).visibility = GONE
                (viewHolder.passwordLayout as RelativeLayout).visibility = VISIBLE
                (viewHolder.forgotButton as Button).visibility = GONE
                (viewHolder.titleText as TextView).text = context.getString(R.string.altscreen_text_lock5)
                (viewHolder.forgotPasswordText as TextView).text = context.getString(R.string.changepasslock)
            }
            else -> {
                (viewHolder.patternLayout as RelativeLayout).visibility = VISIBLE
                (viewHolder.pinLayout as RelativeLayout).visibility = GONE
                (viewHolder.passwordLayout as RelativeLayout).visibility = GONE
                (viewHolder.forgotButton as Button).visibility = VISIBLE
                (viewHolder.titleText as TextView).text = context.getString(R.string.app_lock_title)
                (viewHolder.forgotPasswordText as TextView).text = context.getString(R.string.resetlock)
            }
        }
        updatePinLockdown(true, false)
    }

    /**
     * Only marks the coming detach as expected; it does not remove the view.
     */
    override fun  hide() {
        detachHandled = true
    }

    /**
     * Stops the bus subscription and timer but leaves the receiver and pinController's job for
     * onDetachedFromWindow.
     */
    override fun  clear() {
        Logger2.log("AppLockScreen", "clear called.")
        EventBusHolder.cancel(job)
        lockTimer?.cancel()
        lockTimer = null
    }

    /**
     * Shows the retry message, empties the password field and makes it focusable again.
     */
    override fun  onCancel() {
        val holder = viewHolder
        (holder.errorText as TextView).text = context.getString(R.string.please_try_again)
        val passwordEdit = holder.passwordEdit as EditTextDisableAutofill
        passwordEdit.setText("")
        passwordEdit.isFocusable = true
    }

    /**
     * The pattern stays disabled until the reset task with selector 0 runs 800 ms later.
     */
    override fun  onError() {
        (viewHolder.patternView as PatternView).isEnabled = false
        (viewHolder.patternView as PatternView).resetPointStates()
        postDelayed(LockScreenResetTask(this, 0), 800L)
    }

    override fun  onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBusHolder.cancel(job)
        lockTimer?.cancel()
        lockTimer = null
        if (!detachHandled) {
            // Runs the dismissed-event task on AppScope with Main.immediate, only when the detach
            // was not announced by hide.
            AppScope.get().launch(Dispatchers.Main.immediate) { DismissedEventTask(2, null).invokeSuspend(Unit) }
        }
        detachHandled = false
        fingerprintView?.dismiss()
        EventBusHolder.cancel(pinController.job)
        pinController.handler.removeCallbacksAndMessages(null)
        // Requires the registration from init to still be active; Context.unregisterReceiver
        // throws IllegalArgumentException otherwise.
        context.unregisterReceiver(closeDialogReceiver)
    }

    /**
     * The ready flag is consumed (set false) before the prompt is shown, so a later call returns
     * at the first check until something sets it again. If pinController reports fingerprint as
     * unusable, the fingerprint text is hidden instead.
     */
    override fun  setFingerprintEnabled(enabled: Boolean) {
        val ready = AppLockSettings.ready
        if (!ready.get()) {
            Logger2.info("TMMS Fingerprint, app lock, skip canFingerprintShow=false.")
            return
        }
        val holder = viewHolder
        if (!pinController.canUseFingerprint()) {
            Logger2.info("TMMS Fingerprint, app lock, fingerprint not available.")
            (holder.fingerprintText as TextView).visibility = GONE
            return
        }
        Logger2.info("TMMS Fingerprint, app lock, start show fingerprint.")
        ready.set(false)
        (holder.fingerprintText as TextView).visibility = VISIBLE
        // On API 28+ (except one model) DispatchFunction with selector 11 runs at once, and a
        // DispatchRunnable wrapping it is posted to the main looper 1000 ms later; other devices
        // use the legacy view.
        if (Build.VERSION.SDK_INT >= 28 && Build.MODEL != "SH-RM11") {
            val runnable = DispatchFunction(this, 11)
            runnable.invoke()
            Handler(Looper.getMainLooper()).postDelayed(DispatchRunnable(this, runnable, 7), 1000L)
            return
        }
        if (fingerprintView == null) {
            fingerprintView = AppLockScreenFingerprintView(pkgName, className, enabled, context, this, callback)
        }
        fingerprintView?.show(enabled)
    }

    override fun  onReset() {
        showFingerprintTutorial()
    }

    override fun  onPause() {
        showFingerprintTutorial()
    }

    /**
     * Five or more recorded failures persist a lockdown flag with the current time. The error text
     * depends on the count: 3 gives altscreen_text3 formatted with 3, 1 gives altscreen_text4, and
     * 0 leaves it unchanged. The lockdown check is then forced with shouldLock, and reset task 1
     * is posted after 800 ms.
     */
    override fun  onAuthSucceeded() {
        var shouldLock = pinController.failedAttempts >= 5
        if (shouldLock) {
            val kv = AppLockSettings.prefs
            kv.encode("app_lock_pin_lock_down", true)
            kv.encode("app_lock_pin_lock_down_timestamp", System.currentTimeMillis())
        }
        val holder = viewHolder
        val pinView = holder.pinView as PINView
        pinView.setTextColor(context.resources.getColor(R.color.pin_success_color))
        val failedAttempts = pinController.failedAttempts
        val errorText = holder.errorText as TextView
        if (failedAttempts > 1) {
            errorText.text = String.format(context.resources.getString(R.string.altscreen_text3), pinController.failedAttempts)
        } else if (failedAttempts > 0) {
            errorText.text = String.format(context.resources.getString(R.string.altscreen_text4), pinController.failedAttempts)
        }
        updatePinLockdown(true, shouldLock)
        postDelayed(LockScreenResetTask(this, 1), 800L)
    }

    override fun  onAuthFailed() {
        showFingerprintTutorial()
    }

    /**
     * The text is greyed out when disabled, though it stays visible.
     */
    override fun  setFingerprintEnabled2(enabled: Boolean) {
        val holder = viewHolder
        (holder.fingerprintText as TextView).let { text ->
            text.isEnabled = enabled
            text.setTextColor(context.resources.getColor(if (enabled) R.color.app_main_text_color else R.color.main_txt_dark))
        }
    }

    /**
     * Dropping the reference makes the next setFingerprintEnabled build a new fingerprint view.
     */
    override fun  onFingerprintReset() {
        fingerprintView = null
    }

    override fun  dispatchKeyEvent(event: KeyEvent?): Boolean {
        // A key-down of key code 4 is always consumed and never reaches super; underscore-prefixed
        // entries also notify pinController first. Other keys and actions pass through.
        if (event != null && event.keyCode == 4 && event.action == 0) {
            if (pkgName.startsWith("_")) {
                pinController.checkSpecialPackage()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    fun showFingerprintTutorial() {
        val kv = PrefsHolder.prefs
        // Every gate must pass; the first-open preference defaults to true and is cleared before
        // the activity starts, so the tutorial opens at most once until that preference is reset.
        if (!AppLockFragment.hintShown && !PrefsHolder.shouldSkip() && FeatureGate.isFeatureEnabled(5, context) && FeatureGate.isLicensed(5, context) && SystemUtils.canDrawOverlays(context) && kv.getBoolean("first_open_parent_control", true)) {
            kv.putBoolean("first_open_parent_control", false)
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("source", pkgName)
            intent.setClass(context, FingerprintTutorialActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Works only for lock type 2 and only when lockDown is true or a lockdown is already stored.
     * Within five minutes of the stored timestamp it shows the remaining minutes, disables pinView
     * and, if autoStart, starts one timer. After that it clears the stored state, resets the
     * failure count and shows the password layout again.
     */
    fun updatePinLockdown(autoStart: Boolean, lockDown: Boolean) {
        val kv = AppLockSettings.prefs
        Logger2.debug("AppLockKV.isPinLockDown " + kv.decodeBool("app_lock_pin_lock_down", false))
        if (AppLockSettings.getLockType() != 2 || (!lockDown && !kv.decodeBool("app_lock_pin_lock_down", false))) return
        // A missing timestamp decodes as 0, so the elapsed time is huge and the expiry branch
        // runs.
        val timeHasGone = System.currentTimeMillis() - kv.decodeLong("app_lock_pin_lock_down_timestamp", 0L)
        val holder = viewHolder
        val titleText = holder.titleText as TextView
        val pinView = holder.pinView as PINView
        if (timeHasGone < 300000) {
            // Rounded up to whole minutes: 61000 ms elapsed leaves 239000 ms, which is 3.98
            // minutes and becomes 4.
            val lockCountdown = ceil((300000 - timeHasGone) / 60000.0).toInt()
            titleText.text = String.format(context.resources.getString(R.string.altscreen_text_lock2), lockCountdown)
            pinView.isEnabled = false
            // The null check keeps repeated calls, such as each show, from stacking timers.
            if (lockTimer == null && autoStart) {
                lockTimer = TimeoutCountDownTimer(this, 7).also { it.start() }
            }
        } else {
            lockTimer?.let {
                it.cancel()
                lockTimer = null
            }
            kv.encode("app_lock_pin_lock_down", false)
            kv.encode("app_lock_pin_lock_down_timestamp", 0L)
            pinController.failedAttempts = 0
            pinView.isEnabled = true
            // Re-applies the same layout as the type 2 case of show, replacing the countdown
            // title.
            if (AppLockSettings.getLockType() == 2) {
                (holder.patternLayout as RelativeLayout).visibility = GONE
                (holder.pinLayout as RelativeLayout).visibility = GONE
                (holder.passwordLayout as RelativeLayout).visibility = VISIBLE
                (holder.forgotButton as Button).visibility = GONE
                (holder.titleText as TextView).text = context.getString(R.string.altscreen_text_lock5)
                (holder.forgotPasswordText as TextView).text = context.getString(R.string.changepasslock)
            }
        }
    }

    override fun  getFingerprintView(): FingerprintView? {
        return fingerprintView
    }

    override fun  getView(): View {
        return this
    }
}
