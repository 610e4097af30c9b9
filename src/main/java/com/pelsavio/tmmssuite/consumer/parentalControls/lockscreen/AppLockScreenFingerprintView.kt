/*
 * Shows a fingerprint unlock prompt as a window overlay for a locked app and starts authentication
 * from it. show adds the view through the WindowManager. It then either authenticates directly
 * through lockHelper or schedules launches of AppLockBlankActivity, and it polls on a timer while
 * the keyguard is locked. dismiss ends the event subscription and removes the result listener, the
 * container, the overlay and the timer. updateState rewrites the texts for the current lock type,
 * and a "_" prefix on the package name marks an internal entry.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.lock2.AppLockCallbacks
import app.lock2.AppLockManager
import app.lock2.AppLockSettings
import app.callbacks.ActionCallback
import app.guide.listener.DebouncedClickListener
import com.google.common.util.concurrent.f
import com.pelsavio.socialprivacyscanner.core.controller.DispatchRunnable
import com.pelsavio.tmmssuite.consumer.MainService
import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.consumer.main.ui.ClickAction
import app.context.ContextHolder
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.extrascan.AllFeaturesListBinding
import app.ui.fingerprint.FingerprintView
import java.util.Timer
import kotlinx.coroutines.Job
import app.lockscreen.listeners.AppSwitchListener
import listeners.LockContainer
import app.lockscreen.listeners.LockRegistry
import app.lockscreen.listeners.OverlayLayoutParamsFactory
import app.lock.FingerprintCallbackB
import lock.PatternHolder
import app.scan.apps.PromptInfo
import setup.QSetupSuccessSharer
import app.tracking.FingerprintRetryTask
import app.util.AppUtils
import app.log.DeviceInfo2 as DeviceInfo
import com.pelsavio.tmmssuite.util.DeviceUtil
import app.tutorial.ViewFinder

/**
 * A null callback skips the foreground-service scan in shouldUseBlankActivity. fingerprintEnabled
 * gates the blank-activity route.
 */
@SuppressLint("ViewConstructor")
class AppLockScreenFingerprintView(
  override val pkgName: String,
  className: String?,
  val fingerprintEnabled: Boolean,
  context: Context,
  container: LockContainer?,
  val callback: ContextHolder?
) : RelativeLayout(context), FingerprintView, AppSwitchListener.Overlay {
  /**
   * Exists only while the keyguard is locked. Both show and dismiss cancel it.
   */
  var timer: Timer? = null

  val container: FrameLayout? = container
  val binding: PromptInfo
  /**
   * Five keyframes for the title shake. init fills them in and ends them at zero, so the title
   * settles back in place.
   */
  val shakeOffsets = FloatArray(5)
  val windowManager = context.getSystemService("window") as WindowManager
  val lockHelper = AllFeaturesListBinding(pkgName, className, this)
  var title = ""
  val keyguardManager = context.getSystemService("keyguard") as KeyguardManager
  val job = Job()
  private val windowParams: WindowManager.LayoutParams by lazy(
    OverlayLayoutParamsFactory.instance
  )
  /**
   * Kept in a field so that dismiss can remove this exact instance from
   * AppLockCallbacks.resultCallbacks.
   */
  val dismissListener = AppSwitchListener(this, 2)

  /**
   * Returns false early only when all of these hold: callback is set, MainService is running in
   * the foreground, and the device is none of the listed makes or models. For example, a
   * foreground MainService on an unlisted device gives false. On an OPPO device the loop breaks
   * instead, so a normal package with fingerprint enabled gives true.
   */
  fun shouldUseBlankActivity(): Boolean {
    if (this.callback != null) {
      val activityManager = context.getSystemService("activity") as ActivityManager
      val iterator = activityManager.getRunningServices(2147483647).iterator()

      while (iterator.hasNext()) {
        val info = iterator.next()

        if (MainService::class.java.name == info.service.className && info.foreground) {
          if (!DeviceUtil.isManufacturer("OPPO")
            && !DeviceUtil.isManufacturer("Xiaomi")
            && !DeviceUtil.isDevice("ZTE", "HMA")
            && !DeviceUtil.isDevice("Google", "")
          ) {
            return false
          }
          break
        }
      }
    }

    return !this.pkgName.startsWith("_") && this.fingerprintEnabled
  }

  override fun dismiss() {
    // The PatternHolder subscription ends first. Then a FingerprintCallbackB is posted, which is a
    // type AppLockBlankActivity subscribes to.
    EventBusHolder.cancel(job)
    AppLockCallbacks.resultCallbacks.remove(this.dismissListener)
    EventBus.post(EventBusHolder.instance(), FingerprintCallbackB())

    // Any exception is discarded, and the steps after a failing one do not run. A null container
    // already fails at the cast.
    try {
      (this.container as LockContainer).close()
      this.lockHelper.cancel()
      windowManager.removeView(this)
      timer?.cancel()
    } catch (e: Exception) {
    }
  }

  override fun show(showError: Boolean) {
    // Cancels any earlier polling timer, so at most one is ever active.
    timer?.cancel()

    if (!keyguardManager.isKeyguardLocked) {
      try {
        windowManager.addView(this, this.windowParams)

        // Below API 28, only devices listed in AppLockManager.DEVICES go on to the blank-activity
        // check. Every other device authenticates directly.
        if (Build.VERSION.SDK_INT < 28) {
          val manufacturer = Build.MANUFACTURER
          val model = Build.MODEL
          if (!AppLockManager.DEVICES.contains(DeviceInfo(manufacturer, model))) {
            lockHelper.authenticate(context, showError)
            return
          }
        }

        if (shouldUseBlankActivity()) {
          val context = context
          val intent = Intent(context.applicationContext, AppLockBlankActivity::class.java)
          // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which is needed to start an activity from
          // the application context.
          intent.addFlags(268435456)

          // Posts five runnables to the main thread at 0, 100, 200, 300 and 400 ms, each carrying
          // the same intent.
          for (i in 0..4) {
            val mainLooper = Looper.getMainLooper()
            val handler = Handler(mainLooper)
            handler.postDelayed(DispatchRunnable(this, intent, 6), i * 100L)
          }
        } else {
          lockHelper.authenticate(context, showError)
        }
      } catch (e: Exception) {
      }
    } else {
      // Keyguard is up: poll until it is dismissed, then show again
      timer?.cancel()
      // A non-daemon timer that fires immediately and then every 300 ms.
      val timer = Timer("app_lock_km_detect_2", false)
      timer.scheduleAtFixedRate(FingerprintRetryTask(this, showError), 0L, 300L)
      this.timer = timer
    }
  }

  fun updateState(error: Boolean) {
    val button = binding.button
    // On error, the button offers a retry and the title reports an unrecognised print. Otherwise,
    // the title is formatted with the app title.
    val buttonText = context.getString(if (error) R.string.vbc_security_5_try_again else R.string.generic_ok)
    button.text = buttonText

    val titleView = binding.title
    val titleText: String

    if (error) {
      titleText = context.getString(R.string.fingerprint_not_recognized)
    } else {
      val format = context.getString(R.string.fingerprint_unlock_title)
      titleText = String.format(format, this.title)
    }
    titleView.text = titleText

    // Lock type 0 uses the PIN fallback text, 1 the failed-try-again text and 2 the pattern text.
    // Any other value leaves the detail view unchanged.
    val lockType = AppLockSettings.getLockType()
    val detailView: TextView = binding.detail

    if (lockType != 0) {
      if (lockType != 1) {
        if (lockType == 2) {
          val detailText: String
          if (error) {
            val format = context.getString(R.string.fingerprint_try_again)
            detailText = String.format(format, context.getString(R.string.app_lock_pattern_replace))
          } else {
            val format = context.getString(R.string.fingerprint_unlock_detail)
            detailText = String.format(format, this.title, context.getString(R.string.app_lock_pattern_replace))
          }

          detailView.text = detailText
        }
      } else {
        val detailText: String
        if (error) {
          val format = context.getString(R.string.fingerprint_try_again)
          detailText = String.format(format, context.getString(R.string.security_5_failed_try_again))
        } else {
          val format = context.getString(R.string.fingerprint_unlock_detail)
          detailText = String.format(format, this.title, context.getString(R.string.security_5_failed_try_again))
        }

        detailView.text = detailText
      }
    } else {
      val detailText: String
      if (error) {
        val format = context.getString(R.string.fingerprint_try_again)
        detailText = String.format(format, context.getString(R.string.app_lock_pin_replace))
      } else {
        val format = context.getString(R.string.fingerprint_unlock_detail)
        detailText = String.format(format, this.title, context.getString(R.string.app_lock_pin_replace))
      }

      detailView.text = detailText
    }

    if (error) {
      ObjectAnimator.ofFloat(titleView, "translationX",
        *shakeOffsets.copyOf()
      ).start()
    }
  }

  init {
    // Inflated without attaching so the root can be added explicitly and its children looked up by
    // ID. A missing ID throws with the resource name in the message.
    val view = LayoutInflater.from(context).inflate(R.layout.fingerprint_setup_layout, this, false)
    this.addView(view)

    val buttonView = ViewFinder.findChild(R.id.generic_ok_button, view) as Button?
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.generic_ok_button))
    val detailView = ViewFinder.findChild(R.id.set_fp_body, view) as TextView?
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.set_fp_body))
    val titleView = ViewFinder.findChild(R.id.set_fp_title, view) as AppCompatTextView?
      ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.set_fp_title))

    binding = PromptInfo(
      view as RelativeLayout,
      buttonView,
      detailView,
      titleView
    )

    binding.view.isFocusableInTouchMode = true

    // Receives the PatternHolder that AppLockBlankActivity posts on each resume. The subscription
    // lasts until dismiss cancels job.
    EventBus.subscribe(
      EventBusHolder.instance(), job,
      callback = ActionCallback(this, 11),
      clazz = PatternHolder::class.java
    )

    var offset = QSetupSuccessSharer.toPixels(
      null,
      10.0F
    )

    // Alternating offsets of shrinking size for the shake animation
    for (i in 0..3) {
      // Each step flips the sign and shrinks the size. If the converted value is 10 px, the frames
      // are -10, 9, -7.2, 5.04 and then 0.
      offset = (offset - offset / 10 * i) * -1
      shakeOffsets[i] = offset
    }

    shakeOffsets[shakeOffsets.size - 1] = 0.0F

    // An internal key first gets the app name as its title. It switches to parental controls if
    // the text after the underscore is in LockRegistry.pendingActions, or to anti-theft if it is
    // in observers, checked in that order.
    if (pkgName.startsWith("_")) {
      this.title = context.getString(R.string.app_name)

      val key: String = pkgName.substring(1)
      if (LockRegistry.pendingActions.contains(key)) {
        this.title = context.getString(R.string.parental_controls)
      }
      else if (LockRegistry.observers.contains(key)) {
        this.title = context.getString(R.string.antitheft_title)
      }
    }
    else {
      this.title = AppUtils.getAppNameByPkgName(pkgName)
    }

    // Clicks go through a debouncing wrapper. The closing updateState(false) fills in the normal
    // texts once the title is known.
    binding.button.setOnClickListener(DebouncedClickListener(ClickAction(this, 4)))
    updateState(false)
  }
}
