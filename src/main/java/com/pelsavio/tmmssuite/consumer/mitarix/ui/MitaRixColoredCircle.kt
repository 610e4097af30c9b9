/*
 * Draws a circular progress dial. A thick green arc grows clockwise from the top by the fraction
 * held in progress, and a thin orange arc covers the rest of the circle. When the license is
 * expired, both are replaced by one full ring in the expired colour. animateProgress moves
 * progress toward a target either at once or through a ValueAnimator whose listeners receive this
 * view. onDraw reads progress, targetProgress, completed and licenseExpired on every redraw, and
 * onSizeChanged fills the progress and ring rectangles from the view size before they are drawn.
 */
package com.pelsavio.tmmssuite.consumer.mitarix.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import app.debugtools.AnimationUpdateListener
import app.progress.AnimatorEndListener
import app.progress.ProgressCallback
import app.progress.ProgressUpdateListener
import app.util.AppUtils
import com.pelsavio.tmmspersonal.R
import kotlin.math.abs

class MitaRixColoredCircle(context: Context, attrs: AttributeSet) : View(context, attrs) {
    val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val overlayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val completePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val expiredPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    val progressBounds: RectF = RectF()
    val ringBounds: RectF = RectF()
    val completeBounds: RectF = RectF()

    val strokeWidth = AppUtils.dpToPx(context, 14f)
    val thinStrokeWidth = AppUtils.dpToPx(context, 7f)
    /**
     * A fraction of the full circle, where 1 is a complete ring; it starts at 0 from
     * DEFAULT_VALUE.
     */
    var progress = DEFAULT_VALUE.toFloat()
    var targetProgress = progress
    /**
     * Each animator is kept so that a later call can cancel the running one before building its
     * replacement.
     */
    var progressAnimator: ValueAnimator? = null
    var completeAnimator: ValueAnimator? = null

    var completed = false
    /**
     * The setter invalidates so that the dial switches to or from the expired style on the next
     * frame.
     */
    var licenseExpired = false
        set(value) {
            field = value
            invalidate()
        }

    init {
        progressPaint.color = Color.parseColor("#19A648")
        progressPaint.strokeWidth = strokeWidth.toFloat()
        progressPaint.style = Paint.Style.STROKE
        completePaint.color = Color.parseColor("#19A648")
        completePaint.style = Paint.Style.STROKE
        overlayPaint.color = Color.parseColor("#FF7F00")
        overlayPaint.strokeWidth = thinStrokeWidth.toFloat()
        overlayPaint.style = Paint.Style.STROKE
        expiredPaint.color = resources.getColor(R.color.dial_pending_text)
        expiredPaint.strokeWidth = thinStrokeWidth.toFloat()
        expiredPaint.style = Paint.Style.STROKE
    }

    var progressListener: ProgressCallback? = null
    /**
     * This is passed to the callback only on the immediate path, and is then cleared, so later
     * immediate updates send false unless it is set again.
     */
    var notifyPending = true
    fun animateProgress(targetProgress: Float) {
        val lastProgress = progress
        if (targetProgress > 1.0f) {
            this.targetProgress = 1.0f
        } else if (targetProgress < 0.0f) {
            this.targetProgress = 0.0f
        }
        this.targetProgress = targetProgress
        // A target of exactly 1 always takes the completion animation, whatever licenseExpired
        // holds.
        if (targetProgress == 1.0f) {
            completeAnimator?.cancel()
            completeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
            // The duration is 200 ms per quarter turn still to go, for example 0.5 to 1 gives 200
            // × 0.5 / 0.25 = 400 ms; a full turn or more is fixed at 300 ms.
            if (this.targetProgress - progress >= 1f) {
                completeAnimator?.duration = 300L
            } else {
                completeAnimator?.duration =
                    (200f * (abs(this.targetProgress - progress) / 0.25f)).toLong()
            }
            completeAnimator?.startDelay = 50
            completeAnimator?.interpolator = DecelerateInterpolator()
            completeAnimator?.addUpdateListener(ProgressUpdateListener(this, lastProgress))
            completeAnimator?.addListener(AnimatorEndListener(this, 0))
            completeAnimator?.start()
        } else if (targetProgress - lastProgress < 0.01) {
            this.progress = targetProgress
            invalidate()
            progressListener?.onProgressUpdated(notifyPending)
            notifyPending = false
        } else if (!licenseExpired) {
            progressAnimator?.cancel()
            progressAnimator =
                ValueAnimator.ofFloat(lastProgress, targetProgress)
            progressAnimator?.interpolator = DecelerateInterpolator()
            // The duration is 1 ms per thousandth of a turn, with a floor of 300 ms: 0.2 to 0.6
            // runs 400 ms, while 0.2 to 0.4 is raised from 200 ms to 300 ms.
            val duration = (1000f * abs(targetProgress - lastProgress)).toLong()
            progressAnimator?.duration =
                if (duration < 300) 300L else duration
            progressAnimator?.startDelay = 100
            progressAnimator?.addUpdateListener(AnimationUpdateListener(this, 3))
            progressAnimator?.addListener(AnimatorEndListener(this, 1))
            progressAnimator?.start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The expired state draws only the full ring and skips the progress arcs.
        if (licenseExpired) {
            canvas.drawArc(ringBounds, 270f, 360f, false, expiredPaint)
            return
        }
        // An angle of 270° is the top of the circle and sweeps go clockwise, so a progress of 0.25
        // fills from 12 o'clock to 3 o'clock.
        if (completed || targetProgress == 1f) {
            canvas.drawArc(completeBounds, 270f, 360f * progress, false, completePaint)
        } else {
            canvas.drawArc(progressBounds, 270f, 360f * progress, false, progressPaint)
        }
        // The orange arc starts where the green one ends and sweeps the remainder; at 0.25 it
        // starts at 360° and sweeps 270°.
        val overlayProgress = 270f + 360f * progress
        canvas.drawArc(ringBounds, overlayProgress, 360f * (1 - progress), false, overlayPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The rectangle is inset by half the stroke so that the 14 dp stroke, which is centred on
        // the path, stays inside the view.
        progressBounds.left = strokeWidth / 2f
        progressBounds.top = strokeWidth / 2f
        progressBounds.right = width - strokeWidth / 2f
        progressBounds.bottom = height - strokeWidth / 2f
        // Centred 10.5 dp in, the 7 dp ring spans 7 dp to 14 dp from the edge, which is the inner
        // half of the thick band.
        ringBounds.left = thinStrokeWidth * 1.5f
        ringBounds.top = thinStrokeWidth * 1.5f
        ringBounds.right = width - thinStrokeWidth * 1.5f
        ringBounds.bottom = height - thinStrokeWidth * 1.5f
        invalidate()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
