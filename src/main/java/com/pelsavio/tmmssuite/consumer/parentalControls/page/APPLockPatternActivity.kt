/*
 * Lets the user draw an unlock pattern and save it as the app-lock credential. onCreate wires the
 * views, routing both buttons through debounced listeners back to onClick and giving the pattern
 * view a completion listener and a touch listener. In portrait it also moves the pattern below the
 * hint. onResume sizes the content's side margins from the screen width and orientation. Saving
 * sets the lock type to pattern, stores the pattern string and calls setSelfLockDisabled(true);
 * cancel just finishes.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls.page

import com.pelsavio.tmmspersonal.R

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.guide.listener.DebouncedClickListener
import app.messages.DispatchHandler
import app.lock.ui.ScrollTouchListener
import app.lock2.AppLockSettings
import app.pattern.PatternCompleteListener
import app.util.AppUtils
import com.pelsavio.tmmssuite.tracker.TrackedActivity
import com.pelsavio.tmmssuite.util.PatternView

open class APPLockPatternActivity : TrackedActivity(), View.OnClickListener {

    lateinit var patternView: PatternView
    lateinit var hintText: TextView
    lateinit var cancelButton: Button
    lateinit var saveButton: Button
    /**
     * Read by the save branch; it must be non-null then or the !! throws.
     */
    var pattern: String? = null
    val handler = DispatchHandler(this, 15)

    override fun onCreate(data: Bundle?) {
        super.onCreate(data)

        setTitle(R.string.ma_159)
        setContentView(R.layout.app_lock_set_pattern)

        saveButton = findViewById(R.id.save)
        // Save starts hidden, so onClick's save branch runs only after it is made visible.
        saveButton.visibility = View.GONE

        saveButton.setOnClickListener(DebouncedClickListener(this))

        cancelButton = findViewById(R.id.cancel)
        cancelButton.setOnClickListener(DebouncedClickListener(this))

        hintText = findViewById(R.id.hint)
        hintText.setText(R.string.draw_an_unlock_pattern)
        patternView = findViewById(R.id.pattern)
        patternView.setOnCompleteListener(PatternCompleteListener(this, 19))
        patternView.setOnTouchListener(ScrollTouchListener(0))
        val layoutParams = patternView.layoutParams as RelativeLayout.LayoutParams

        if (this.resources.getBoolean(R.bool.deviceIsPortrait)) {
            // A verb of 0 removes CENTER_IN_PARENT, so the horizontal and below-hint rules take
            // effect instead.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            layoutParams.addRule(RelativeLayout.BELOW, R.id.hint)
            layoutParams.setMargins(0, AppUtils.dpToPx(this, 12F), 0, 0)
        }

        patternView.layoutParams = layoutParams
    }

    override fun onResume() {
        super.onResume()

        val metrics = this.resources.displayMetrics
        val rl_content = findViewById<View>(R.id.content) as RelativeLayout
        val params = rl_content.layoutParams as FrameLayout.LayoutParams

        val width: Float
        var margins: Int
        if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape uses 54.7% of the width, e.g. 2000px gives width 1094 and margins 906 / 2
            // = 453 after truncating first.
            width = metrics.widthPixels * 0.547f
            margins = (metrics.widthPixels * (1 - 0.547)).toInt() / 2
        } else {
            // Portrait uses 85%, e.g. 1000px gives width 850 and margins (150 / 2) = 75.
            width = metrics.widthPixels * 0.85f
            margins = (metrics.widthPixels * (1 - 0.85) / 2.0).toInt()
        }

        // Center a 246dp wide content when the computed width is narrower
        val wrapWidth = AppUtils.dpToPx(this, 246f)
        // E.g. 1000px portrait with wrapWidth 900px: 900 > 850, so margins become 50; a wrapWidth
        // above widthPixels gives negative margins.
        if (wrapWidth > width) {
            margins = (metrics.widthPixels - wrapWidth) / 2
        }

        params.setMargins(margins, 0, margins, 0)
        rl_content.layoutParams = params
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        if (v == saveButton) {
            // Type 1 matches the pattern label used by the biometric prompt's lock-type mapping.
            AppLockSettings.setLockType(1) // 1: pattern lock

            val helper = AppLockSettings.prefs
            helper.putString("app_lock_credential", pattern!!) // Store lock password

            // Runs only after the credential is stored.
            AppLockSettings.setSelfLockDisabled(true)
            finish()
        } else if (v == cancelButton) {
            // Leaves without touching the lock type or the stored credential.
            finish()
        }
    }
}
