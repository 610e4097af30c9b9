/*
 * Builds and drives a full-screen app-lock overlay that asks for a PIN or pattern, or offers to
 * set one, before the locked app named by pkgName can be used. The constructor inflates the
 * layout, copies its children into a RowAnimator binding, sizes the content, picks the header icon
 * and hint text, attaches listeners and registers a home-key receiver. show() switches the visible
 * input by the stored lock type, and the controller's callbacks (onError, onAuthSucceeded and the
 * others) update that UI. A PIN lockdown after five failures is kept in AppLockSettings.prefs, so
 * updatePinLockState can restore or clear it on any later screen. onDetachedFromWindow releases
 * the subscriptions, the timer, the handler callbacks and the receiver.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen

import com.pelsavio.tmmspersonal.R

import app.account.listeners.PinTextWatcher
import app.background.TimeoutCountDownTimer
import app.callbacks2.CallbackDispatcher
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.crash2.AppAuthManager
import app.dialog2.DialogBuilder
import app.event.AppLockEventHandler
import com.pelsavio.tmmssuite.feature.FeatureChecker
import app.guide.ActionClickListener
import app.guide.listener.DebouncedClickListener
import app.context.ContextHolder
import app.lock.ui.AppLockFragment
import app.lock2.AppLockSettings
import app.lock2.DismissedEventTask
import app.lockscreen.listeners.ApplockClickListener
import app.lockscreen.listeners.ApplockKeyListener
import app.lockscreen.listeners.ApplockUiTask
import app.lockscreen.listeners.AppLockEvent
import app.lockscreen.listeners.FingerprintLockController
import app.lockscreen.listeners.HomeKeyReceiver
import app.lockscreen.listeners.LockRegistry
import app.lockscreen.listeners.LockScreenListener
import app.lockscreen.listeners.PatternHolder
import app.lockscreen.listeners.SetLockClickListener
import app.manager.holder.RowAnimator
import app.permission.util.SystemUtils
import app.prefs.PrefsHolder
import app.receiver.DialogClickHandler
import app.scan.DispatchFunction
import tls.platform.AppScope
import app.tutorial.ViewFinder
import app.ui.fingerprint.FingerprintView
import app.ui.fingerprint.FingerprintView2
import app.util.AppUtils
import app.log.Logger2
import com.pelsavio.socialprivacyscanner.core.controller.DispatchRunnable
import app.receiver.DialogDismissListener
import com.pelsavio.tmmssuite.consumer.parentalControls.page.FingerprintTutorialActivity
import com.pelsavio.tmmssuite.util.PINView
import com.pelsavio.tmmssuite.util.PatternView
import com.pelsavio.uicomponent.EditTextDisableAutofill
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Paint
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Space
import android.widget.TextView
import android.widget.LinearLayout
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Always built in code with the package, target and fingerprint options, so the XML view
 * constructor is suppressed. pkgName must be non-empty, because the constructor calls
 * pkgName.substring(1) for every package.
 */
@SuppressLint("ViewConstructor")
class ApplockScreenViewOIDC(
    context: Context,
    val pkgName: String,
    private val target: String,
    private val flag: Boolean,
    checkFingerprint: Boolean,
    private val contextHolder: ContextHolder
) : FrameLayout(context), LockScreenListener, PatternHolder, FingerprintView2 {
    /**
     * Owns the fingerprint and failure state (failedAttempts, job, handler) that the callbacks
     * below read; this view is passed in as its listener.
     */
    val controller =
        FingerprintLockController(this, context, pkgName, target, checkFingerprint)
    /**
     * Job for the AppLockEvent subscription made in init; it is cancelled in clear() and
     * onDetachedFromWindow.
     */
    private val job = Job()
    /**
     * Set by hide(); when it is still false at detach, a DismissedEventTask is launched, and it is
     * reset to false afterwards.
     */
    private var dismissed = false
    /**
     * Countdown for the PIN lockdown; non-null only while a lockdown is being shown, so at most
     * one is started.
     */
    private var timer: CountDownTimer? = null
    /**
     * Created lazily by setFingerprintEnabled on the older fingerprint path and dropped by
     * releaseFingerprintView.
     */
    private var fingerprintView: AppLockScreenFingerprintView? = null
    /**
     * Typed handles to the inflated layout's children, filled once in init before any listener or
     * show() uses them.
     */
    lateinit var binding: RowAnimator
    private lateinit var homeKeyReceiver: HomeKeyReceiver
    private var isSetupDone: Boolean = false
    var pendingFlag = false
    /**
     * Exposes the target passed at construction under this name; it is read-only.
     */
    val className: String get() = target

    init {
        // Inflated with attachToRoot false and then added by hand, so the root view object is
        // available for the lookups below.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_pin_pattern_locker_screen, this, false)
        addView(view)

        // Resolve the layout's children; a missing one aborts with its resource name
        ViewFinder.findView(2131361933, view) as LinearLayout?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131361933)}"
            )
        // Only the children held in locals are used later; the lookups whose result is discarded
        // just check that the layout has them.
        val topBarLayout = ViewFinder.findView(2131361934, view) as RelativeLayout?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131361934)}"
            )
        val titleText = ViewFinder.findView(2131361935, view) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131361935)}"
            )
        ViewFinder.findView(2131361936, view) as RelativeLayout?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131361936)}"
            )
        val panelOne = ViewFinder.findView(2131361990, view) as Button?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131361990)}"
            )
        val animTarget = ViewFinder.findView(2131361992, view) as Button?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131361992)}"
            )
        val animated = ViewFinder.findView(2131361993, view) as Button?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131361993)}"
            )
        val backgroundOne = ViewFinder.findView(2131362320, view) as PINView?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131362320)}"
            )
        val backgroundTwo = ViewFinder.findView(2131362325, view) as EditTextDisableAutofill?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131362325)}"
            )
        val lockIconSpecial = ViewFinder.findView(2131362548, view) as ImageView?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131362548)}"
            )
        val lockIcon = ViewFinder.findView(2131362549, view) as ImageView?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131362549)}"
            )
        val appIcon = ViewFinder.findView(2131362621, view) as ImageView?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131362621)}"
            )
        ViewFinder.findView(2131362830, view) as ScrollView?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131362830)}"
            )
        ViewFinder.findView(2131362822, view) as FrameLayout?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131362822)}"
            )
        val host = ViewFinder.findView(2131362851, view) as RelativeLayout?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131362851)}"
            )
        val rowView = ViewFinder.findView(2131362852, view) as RelativeLayout?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131362852)}"
            )
        val contentLayout = ViewFinder.findView(2131362855, view) as RelativeLayout?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131362855)}"
            )
        val rowBase = ViewFinder.findView(2131362859, view) as RelativeLayout?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131362859)}"
            )
        ViewFinder.findView(2131363681, view) as Space?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131363681)}"
            )
        val hintText = ViewFinder.findView(2131363772, view) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131363772)}"
            )
        ViewFinder.findView(2131363915, view) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131363915)}"
            )
        val subtitleText = ViewFinder.findView(2131364037, view) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131364037)}"
            )
        val footer = ViewFinder.findView(2131364134, view) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131364134)}"
            )
        val panelTwo = ViewFinder.findView(2131364302, view) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131364302)}"
            )
        val pendingAnimation = ViewFinder.findView(2131364394, view) as PatternView?
            ?: throw NullPointerException(
                "Missing required view with ID: ${view.resources.getResourceName(2131364394)}"
            )

        // Stores the found views in the binding so show(), onError and updatePinLockState can
        // reach them after the constructor returns.
        val holder = RowAnimator()
        holder.titleText = titleText
        holder.panelOne = panelOne
        holder.animTarget = animTarget
        holder.animated = animated
        holder.backgroundOne = backgroundOne
        holder.backgroundTwo = backgroundTwo
        holder.host = host
        holder.rowView = rowView
        holder.rowBase = rowBase
        holder.subtitleText = subtitleText
        holder.footer = footer
        holder.panelTwo = panelTwo
        holder.pendingAnimation = pendingAnimation
        binding = holder
        (view as RelativeLayout).isFocusableInTouchMode = true

        // Ties AppLockEvent delivery to this view's job, so cancelling the job stops the handler
        // from running on a detached view.
        EventBus.subscribe(
            EventBusHolder.getScope(), job,
            eventClass = AppLockEvent::class.java,
            onEvent = AppLockEventHandler(this, 14)
        )
        // Side margins for the content: multiplier is 0.15 unless the device is in landscape and
        // the is_landscape resource is false, which gives 0.453. A 1080 px portrait width gives
        // 1080 * 0.15 / 2 = 81 px per side; a 2400 px landscape width gives 2400 * 0.453 / 2 = 543
        // px.
        val widthPixels = context.resources.displayMetrics.widthPixels
        val multiplier = getContext().resources.run {
            if (getBoolean(R.bool.is_landscape) || configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) 0.15000000000000002
            else 0.45299999999999996
        }
        val margin = (widthPixels * multiplier / 2).toInt()
        (contentLayout.layoutParams as ViewGroup.MarginLayoutParams).apply {
            setMargins(margin, 0, margin, 0)
        }.also(contentLayout::setLayoutParams)

        // Names containing an underscore, or this app's own package, get the special header.
        // substring(1) drops the first character before the LockRegistry lookups: a hit in
        // pendingActions picks the incoming-call hint, a hit in observers picks the notifications
        // hint, and anything else gets the plain app-lock hint with the shield icon.
        if (pkgName.contains("_") || pkgName == "com.pelsavio.tmmspersonal") {
            lockIconSpecial.setImageResource(2131231340)
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            val packageSubstring = pkgName.substring(1)
            if (LockRegistry.pendingActions.contains(packageSubstring)) {
                hintText.text =
                    getContext().getString(R.string.app_lock_incoming_call_hint)
                appIcon.setImageResource(R.drawable.privacy_applock_application_incoming_call_icon)
            } else if (LockRegistry.observers.contains(packageSubstring)) {
                hintText.text =
                    getContext().getString(R.string.app_lock_notifications_hint)
                appIcon.setImageResource(R.drawable.privacy_applock_application_notification_icon)
            } else {
                hintText.text =
                    getContext().getString(R.string.app_lock_applock_hint)
                appIcon.setImageResource(R.drawable.app_lock_topbar_shield)
            }
            // Only this special-header branch makes the top bar clickable; debouncing stops a
            // quick double tap from running the action twice.
            topBarLayout.setOnClickListener(
                DebouncedClickListener(
                    ApplockClickListener(this, 2)
                )
            )
        } else {
            // Ordinary packages show their own launcher icon with a smaller hint. One pay activity
            // target takes its icon from a different package than pkgName. When the package info
            // lookup returns null, the icon is left as the layout set it.
            lockIcon.setImageResource(2131231340)
            hintText.text = getContext().getString(2131887738)
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            val pi =
                app.log.PackageUtils.getPackageInfo(if (target == "com.google.android.gms.pay.main.PayActivity") "com.google.android.apps.walletnfcrel" else pkgName)
            if (pi != null) {
                val icon =
                    pi.applicationInfo!!.loadIcon(AppUtils.getPackageManager())
                appIcon.setImageDrawable(icon)
            }
        }

        // Underlines the subtitle so it reads as a link, keeping anti-aliasing, since the paint
        // flags are replaced as a whole.
        binding.subtitleText.paint.flags = Paint.ANTI_ALIAS_FLAG or Paint.UNDERLINE_TEXT_FLAG
        binding.subtitleText.setOnClickListener(
            DebouncedClickListener(
                ApplockClickListener(
                    this,
                    1
                )
            )
        )
        binding.panelTwo.setOnClickListener(
            DebouncedClickListener(
                ActionClickListener(
                    context,
                    this,
                    13
                )
            )
        )

        // The same first-character-stripped name is given to both set-lock buttons, which differ
        // only in the mode number passed to SetLockClickListener.
        val pkg = pkgName.substring(1)
        binding.animTarget.setOnClickListener(
            DebouncedClickListener(
                SetLockClickListener(
                    context,
                    pkg,
                    0
                )
            )
        )
        binding.animated.setOnClickListener(
            DebouncedClickListener(
                SetLockClickListener(
                    context,
                    pkg,
                    1
                )
            )
        )

        (binding.pendingAnimation as PatternView).setOnCompleteListener(CallbackDispatcher(
            this,
            25
        ))
        (binding.backgroundOne as PINView).addTextChangedListener(PinTextWatcher(this, 3))
        // The PIN field and the second text field get key listeners with different modes, so each
        // handles its own key presses.
        binding.backgroundOne.setOnKeyListener(ApplockKeyListener(this, 1))
        binding.backgroundTwo.setOnKeyListener(ApplockKeyListener(this, 0))
        binding.panelOne.setOnClickListener(
            DebouncedClickListener(
                ApplockClickListener(
                    this,
                    0
                )
            )
        )

        // Registered for ACTION_CLOSE_SYSTEM_DIALOGS, the broadcast the system sends when it
        // dismisses system dialogs, such as on a Home press. API 33 and up goes through the compat
        // helper; older versions register directly. It is unregistered in onDetachedFromWindow.
        homeKeyReceiver =
            HomeKeyReceiver(
                pkgName,
                1
            )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Logger2.registerReceiverCompat(
                context,
                homeKeyReceiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            )
        } else {
            context.registerReceiver(
                homeKeyReceiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            )
        }
    }

    /**
     * Does nothing unless OIDC is enabled. Lock type 2 gets the PIN title and message, and every
     * other type gets the pattern ones. Cancel goes to a handler bound to this view, while OK uses
     * a listener that does not reference it.
     */
    fun showLockTypeDialog() {
        if (AppAuthManager.isOidcEnabled()) {
            DialogBuilder(getContext(), 0).apply {
                this.setTitle(if (AppLockSettings.getLockType() == 2) R.string.set_lock_set_pin_title else R.string.set_lock_set_pattern_title)
                this.setMessage(if (AppLockSettings.getLockType() == 2) R.string.set_lock_set_pin_info else R.string.set_lock_set_pattern_info)
                this.setNegativeButton(
                    R.string.cancel,
                    DialogClickHandler(
                        this@ApplockScreenViewOIDC,
                        7
                    )
                )
                this.setPositiveButton(
                    R.string.str_ok, DialogDismissListener(
                        9
                    )
                )
            }.create().also {
                // The dialog must appear above other apps: on API 26 and up it becomes an
                // application overlay only when overlay drawing is allowed, and below API 26 it
                // always uses the system-alert type. On API 26 and up without overlay permission,
                // the default window type stays.
                if (SystemUtils.canDrawOverlays(getContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    it.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    it.window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
                }
                it.show()
            }
        }
    }

    /**
     * Picks the input by lock type: 1 shows the pattern container (host), 2 shows the PIN row
     * (rowView), and any other value hides both and shows the two set-lock buttons with the
     * settings message. Every branch also hides rowBase and panelOne.
     */
    override fun show() {
        when (AppLockSettings.getLockType()) {
            1 -> {
                binding.apply {
                    rowBase.visibility = GONE
                    host.visibility = VISIBLE
                    rowView.visibility = GONE
                    panelOne.visibility = GONE
                    titleText.text = getContext().getString(R.string.app_lock_pattern_title)
                    subtitleText.text = getContext().getString(2131886309)
                    animated.visibility = GONE
                    animTarget.visibility = GONE
                }
            }

            2 -> {
                binding.apply {
                    rowBase.visibility = GONE
                    host.visibility = GONE
                    rowView.visibility = VISIBLE
                    panelOne.visibility = GONE
                    titleText.text = getContext().getString(R.string.app_lock_pin_title)
                    subtitleText.text =
                        getContext().getString(R.string.app_lock_pin_subtitle)
                    animated.visibility = GONE
                    animTarget.visibility = GONE
                }
            }

            else -> {
                binding.apply {
                    rowBase.visibility =
                        GONE
                    host.visibility =
                        GONE
                    rowView.visibility =
                        GONE
                    panelOne.visibility =
                        GONE
                    titleText.text =
                        getContext().getString(R.string.go_to_android_settings_msg)
                    subtitleText.visibility =
                        GONE
                    animated.visibility =
                        VISIBLE
                    animTarget.visibility =
                        VISIBLE
                }
            }
        }

        // Checks the saved lockdown even when nothing failed on this screen, so a lockdown from an
        // earlier lock screen shows its countdown and starts the timer again.
        updatePinLockState(true, false)
    }

    /**
     * Teardown order matters: the subscription and timer stop first so no callback touches the
     * view after this point. Then the dismissed event is sent unless hide() already ran, the
     * fingerprint UI is closed, pending controller work is dropped, and the receiver registered in
     * init is unregistered.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBusHolder.cancel(job)
        timer?.cancel()
        timer = null
        if (!dismissed) {
            // Main.immediate runs the task right away when the detach already happens on the main
            // thread, instead of posting it.
            AppScope.get().launch(Dispatchers.Main.immediate) { DismissedEventTask(2, null).invokeSuspend(Unit) }
        }
        dismissed = false
        fingerprintView?.dismiss()
        EventBusHolder.cancel(controller.job)
        controller.handler.removeCallbacksAndMessages(null)
        context.unregisterReceiver(homeKeyReceiver)
    }

    /**
     * Only marks the screen as dismissed; the view itself is removed elsewhere, and the detach
     * callback reads this flag.
     */
    override fun hide() {
        dismissed = true
    }

    override fun getView(): View {
        return this
    }

    /**
     * Stops the subscription and the countdown but leaves the receiver registered and the
     * dismissed flag as it is; those are handled only on detach.
     */
    override fun clear() {
        Logger2.logDebug("AppLockScreen", "clear called.")
        EventBusHolder.cancel(job)
        timer?.cancel()
        timer = null
    }

    override fun getFingerprintView(): FingerprintView? {
        return fingerprintView
    }

    /**
     * Enables or disables the fingerprint entry and greys it out with the 40% black color when
     * disabled.
     */
    override fun setFingerprintEnabled2(show: Boolean) {
        with(binding.panelTwo as TextView) {
            isEnabled = show
            setTextColor(getContext().resources.getColor(if (show) R.color.colorPrimary else R.color.black_transparent_40))
        }
    }

    /**
     * The next setFingerprintEnabled call on the older path will create a new fingerprint view.
     */
    override fun releaseFingerprintView() {
        fingerprintView = null
    }

    override fun onVerified() {
        showTutorialIfNeeded()
    }

    override fun onUnlocked() {
        showTutorialIfNeeded()
    }

    // As in AppLockScreenView, a reset or a failed fingerprint offers the tutorial.
    override fun onReset() {
        showTutorialIfNeeded()
    }

    override fun onAuthFailed() {
        showTutorialIfNeeded()
    }

    /**
     * From the fifth failure on, the lockdown flag and the current time are saved, and
     * pinLockStateChanged makes updatePinLockState apply the lockdown now. The footer uses the
     * plural message above one failure and the singular at exactly one; at zero it keeps its old
     * text. The PIN text turns red, and a UI task runs 800 ms later.
     */
    override fun onError() {
        val kv = AppLockSettings.prefs
        val pinLockStateChanged =
            if (controller.failedAttempts >= 5) {
                kv.encode("app_lock_pin_lock_down", true)
                kv.encode("app_lock_pin_lock_down_timestamp", System.currentTimeMillis())
                true
            } else false
        with(binding) {
            (backgroundOne as PINView).setTextColor(getContext().resources.getColor(R.color.pm_red_EF2D56))
            val failedAttempts = controller.failedAttempts
            (footer as TextView).apply {
                if (failedAttempts > 1) text =
                    String.format(
                        getContext().resources.getString(R.string.app_lock_pin_err_plural),
                        controller.failedAttempts
                    )
                else if (failedAttempts > 0) text =
                    String.format(
                        getContext().resources.getString(R.string.app_lock_pin_err_singular),
                        controller.failedAttempts
                    )
            }
        }
        updatePinLockState(true, pinLockStateChanged)
        postDelayed(ApplockUiTask(this, 1), 800L)
    }

    /**
     * Disables and clears the pattern so it can't be entered again during the 800 ms before the
     * follow-up UI task runs.
     */
    override fun onAuthSucceeded() {
        with(binding) {
            (pendingAnimation as PatternView).setEnabled(false)
            (pendingAnimation as PatternView).clearPattern()
        }
        postDelayed(ApplockUiTask(this, 0), 800L)
    }

    /**
     * Every Back key-down is consumed, so Back never leaves the lock screen; underscore-named
     * packages also let the controller run its special-package check. Key-up and all other keys go
     * to the normal dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            if (pkgName.contains("_")) {
                controller.checkSpecialPackage()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Runs only while AppLockSettings.ready is true and clears it once it starts, so repeated
     * calls don't show fingerprint UI twice until the flag is set again. When fingerprint can't be
     * used, the entry is hidden and the flag is left as it was.
     */
    override fun setFingerprintEnabled(fromPwdScreen: Boolean) {
        val isReady = AppLockSettings.ready.get()
        if (!isReady) {
            Logger2.logInfo("TMMS Fingerprint, app lock, skip canFingerprintShow=false.")
            return
        }
        if (!controller.canUseFingerprint()) {
            Logger2.logInfo("TMMS Fingerprint, app lock, fingerprint not available.")
            binding.apply {
                panelTwo.visibility = GONE
            }
            return
        }
        Logger2.logInfo("TMMS Fingerprint, app lock, start show fingerprint.")
        AppLockSettings.ready.set(false)
        binding.apply {
            panelTwo.visibility = VISIBLE
        }
        // On API 28 and up, except one device model, the dispatch function runs at once and is
        // wrapped in a runnable posted to the main looper 1000 ms later. Other devices use the
        // separate fingerprint view instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Build.MODEL != "SH-RM11") {
            (DispatchFunction(
                this@ApplockScreenViewOIDC,
                12
            )
                    ).let {
                it()
                val mainHandler = Handler(Looper.getMainLooper())
                mainHandler.postDelayed((DispatchRunnable(
                    this@ApplockScreenViewOIDC,
                    it,
                    8
                )), 1000L)
            }
        } else {
            // Reuses an existing fingerprint view, so only the first call after a release creates
            // one.
            if (fingerprintView == null) {
                fingerprintView =
                    AppLockScreenFingerprintView(
                        pkgName,
                        target,
                        fromPwdScreen,
                        getContext(),
                        this@ApplockScreenViewOIDC,
                        contextHolder
                    )
            }
            fingerprintView?.show(fromPwdScreen)
        }
    }

    /**
     * Restores the default footer message and empties the second text field, making it focusable
     * again for new input.
     */
    override fun onCancel() {
        with(binding) {
            (footer as TextView).text = getContext().getString(R.string.app_lock_apply_pin_lock)
            (backgroundTwo as EditTextDisableAutofill).setText("")
            backgroundTwo.isFocusable = true
        }
    }

    override fun onPause() {
        showTutorialIfNeeded()
    }

    /**
     * Returns early when the hint was shown, parental control is set, the region or system isn't
     * supported or ready, overlays aren't allowed, or the first-open flag is already false. The
     * flag is written false before launching, so the tutorial opens at most once per stored
     * preference.
     */
    fun showTutorialIfNeeded() {
        if (AppLockFragment.hintShown
            || PrefsHolder.isParentControlSet()
            || !FeatureChecker.isSupportedRegion()
            || !FeatureChecker.isSystemReady()
            || !SystemUtils.canDrawOverlays(getContext())
            || !PrefsHolder.sharedPrefs.getBoolean("first_open_parent_control", true)
        ) return
        PrefsHolder.sharedPrefs.putBoolean("first_open_parent_control", false)
        // NEW_TASK is needed because the view's context is not guaranteed to be an activity; the
        // source extra passes the locked package to the tutorial.
        val intent = Intent().apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("source", pkgName)
            setClass(getContext(), FingerprintTutorialActivity::class.java)
        }
        getContext().startActivity(intent)
    }

    /**
     * Acts only for PIN lock (type 2) when a lockdown was just triggered (state) or is still
     * saved. Within five minutes of the saved time, the title shows the whole minutes left,
     * rounded up, and the PIN field is disabled. Otherwise the lockdown is cleared and the normal
     * PIN screen comes back.
     */
    fun updatePinLockState(checkPin: Boolean, state: Boolean) {
        AppLockSettings.prefs.run {
            with(this@ApplockScreenViewOIDC.binding) {
                Logger2.log(
                    "AppLockKV.isPinLockDown ${
                        decodeBool(
                            "app_lock_pin_lock_down",
                            false
                        )
                    }"
                )
                if (AppLockSettings.getLockType() == 2 &&
                    (state || decodeBool(
                            "app_lock_pin_lock_down",
                            false
                        ))
                ) {
                    val currentTimestamp = System.currentTimeMillis()
                    val timestamp: Long =
                        decodeLong(
                            "app_lock_pin_lock_down_timestamp",
                            0L
                        )
                    // A missing timestamp decodes as 0, so the elapsed time is huge and a saved
                    // flag without a time is cleared at once.
                    val isPinLockDownPhase =
                        currentTimestamp - timestamp < TimeUnit.MINUTES.toMillis(
                            5L
                        )
                    if (isPinLockDownPhase) {
                        // Worked example: 90 s after lockdown, (300000 - 90000) / 60000.0 = 3.5,
                        // and ceil gives 4 minutes; at 4 min 59 s it still shows 1.
                        titleText.text = String.format(
                            getContext().resources.getString(2131886323),
                            ceil(
                                (
                                        TimeUnit.MINUTES.toMillis(
                                            5
                                        ) - (currentTimestamp - timestamp)) / 60000.0
                            ).toInt()
                        )
                        backgroundOne.isEnabled = false
                        // checkPin false updates only the text; with true, a timer is started only
                        // if none is running, so repeated calls keep one countdown.
                        if (timer == null && checkPin) {
                            timer =
                                TimeoutCountDownTimer(this@ApplockScreenViewOIDC, 8)
                                    .also(CountDownTimer::start)
                        }
                    } else {
                        // Lockdown over: stop the countdown, then reset both saved keys and the
                        // controller's counter so the next failure starts again from one.
                        timer?.let {
                            it.cancel()
                            timer = null
                        }
                        encode(
                            "app_lock_pin_lock_down",
                            false
                        )
                        encode(
                            "app_lock_pin_lock_down_timestamp",
                            0L
                        )
                        controller.failedAttempts = 0
                        backgroundOne.isEnabled = true
                        if (AppLockSettings.getLockType() == 2) {
                            rowBase.visibility = GONE
                            host.visibility = GONE
                            rowView.visibility = VISIBLE
                            panelOne.visibility = GONE
                            titleText.text = getContext().getString(R.string.app_lock_pin_title)
                            subtitleText.text =
                                getContext().getString(R.string.app_lock_pin_subtitle)
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
