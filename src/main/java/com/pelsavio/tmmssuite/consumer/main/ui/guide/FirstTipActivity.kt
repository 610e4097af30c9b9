/*
 * Runs a full-screen tutorial overlay on top of a dimmed mask. onCreate inflates the layout and
 * checks every required view, filling the binding as it goes. It also subscribes four event-bus
 * handlers under one job, registers a receiver and styles the mask. Once the window is attached,
 * the status-bar inset is known, and a stored step value picks one of two screens. Step 1 cuts a
 * hole in the mask and places a hand pointer next to it. Step 3 clears the hole and builds a
 * horizontal card carousel with snapping and a dot indicator. The companion flags follow the
 * lifecycle, and onDestroy cancels the subscriptions and unregisters both receivers.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.guide

import app.coroutine.EventBusHolder

import app.receiver.ClickDispatcher

import app.log.AppGlobals
import app.log.Logger2


import app.sellerel.FeatureCardAdapter

import app.tutorial.ViewFinder

import lambdas.AccountSettingsHelper
import app.guide.ActionClickListener
import guide.BackPressedEvent
import guide.BizTypeMissingEvent as CheckedChangeListener
import guide.DestroyEvent
import app.guide.FeaturesGuideClickListener
import app.guide.FeaturesGuideItemDecoration
import app.guide.FirstTipLambda
import app.guide.GuideScrollListener
import app.guide.IndexHolder

import databinding.FirstTipBinding

import snap.CardSnapHelper

import app.compat2.CheckerAdapter

import app.guide.listener.DebouncedClickListener

import app.lock.ui.HoleRect

import app.crash2.AccountEvent

import app.prefs.PrefsHolder

import app.util.AppUtils

import com.pelsavio.mpa.SnapPositionListener

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.consumer.main.ui.TrialCredentialHelper
import com.pelsavio.tmmssuite.consumer.parentalControls.BackgroundTransparencyView
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.tracker.BaseActivity

import kotlinx.coroutines.Job

import kotlin.math.min

/**
 * onCreate must finish before the window attaches, because onAttachedToWindow relies on binding,
 * bgView and handLayoutParam, which onCreate sets.
 */
class FirstTipActivity : BaseActivity() {
    lateinit var binding: FirstTipBinding
    /**
     * Filled in onAttachedToWindow from the top display-cutout inset, or else from the
     * "status_bar_height" intent extra. showFirstStep subtracts it from contentTopOffset to get
     * the hole's top.
     */
    var statusBarHeight = 0
    var contentTopOffset = 0
    lateinit var bgView: BackgroundTransparencyView
    /**
     * This is the frame layout's own params object, not a copy. showFirstStep changes its margins
     * and assigns it back to the view.
     */
    lateinit var handLayoutParam: ViewGroup.MarginLayoutParams
    private var tipController: TrialCredentialHelper? = null
    private var broadcastReceiver: BroadcastReceiver? = null
    /**
     * Stays -1 until a screen is shown, then becomes 1 for the first step or 3 for the features
     * guide.
     */
    var tipStep = -1
    /**
     * Every subscribe call in onCreate passes this job, and onDestroy cancels it.
     */
    private val job = Job()

    companion object {
        // Static flags shared by all instances. They are set in onCreate and cleared in onDestroy.
        @JvmField var isShowing = false
        @JvmField var isRunning = false
        // Added to the hole height in showFirstStep, so 0 leaves only the fixed 1.6dp strip.
        @JvmField var holeOffset = 0
    }

    fun showFirstStep() {
        tipStep = 1
        (binding.tipText as TextView).visibility = View.VISIBLE
        (binding.frameLayout as FrameLayout).visibility = View.VISIBLE

        (binding.button as Button).visibility = View.VISIBLE
        val holeRect = HoleRect()
        holeRect.left = AppUtils.dpToPx(this, 5F)
        holeRect.top = contentTopOffset - statusBarHeight
        // The integer resource picks how many columns the hole spans. Worked example with a 1080px
        // screen where dpToPx(20F) is 60: case 2 gives (1080-60)/2 = 510. Case 3 gives (1080-90)/3
        // = 330, and any other value gives 1080-30 = 1050.
        when (resources.getInteger(R.integer.connectTextKey)) {
            2 -> {
                val width = (AppUtils.screenWidth(this) - AppUtils.dpToPx(this, 20F)) / 2
                holeRect.width = width
            }
            3 -> {
                val width = (AppUtils.screenWidth(this) - AppUtils.dpToPx(this, 30F)) / 3
                holeRect.width = width
            }
            else -> holeRect.width = AppUtils.screenWidth(this) - AppUtils.dpToPx(this, 10F)
        }
        holeRect.height = AppUtils.dpToPx(this, 1.6F) + holeOffset
        // The rect is set first and requestLayout is called after it, so the mask is laid out
        // again with the new hole.
        bgView.setHoleRect(holeRect)
        bgView.requestLayout()
        // Int times Double yields a Double, which toInt truncates. This lifts the hand by 35% of
        // 59dp. For example, top 200, height 5 and 59dp = 177 give 205 - 61.95 = 143.
        handLayoutParam.topMargin = ((holeRect.top + holeRect.height - AppUtils.dpToPx(this, 59F) * 0.35)).toInt()
        // Places the hand 18% of the way across the hole. For example, left 15 and width 510 give
        // 15 + 91.8, which becomes 106.
        handLayoutParam.leftMargin = (holeRect.left + holeRect.width * 0.18F).toInt()
        (binding.frameLayout as FrameLayout).layoutParams = handLayoutParam
        val msg = getString(R.string.tap_here_to_install)
        (binding.tipText as TextView).text = msg
        (binding.stepNumber as TextView).text = "1"
    }

    fun showFeaturesGuide() {
        tipStep = 3
        // A hole with zero size leaves the whole screen masked with no cutout.
        val holeRect = HoleRect()
        holeRect.left = 0
        holeRect.top = 0
        holeRect.width = 0
        holeRect.height = 0
        bgView.setHoleRect(holeRect)
        bgView.requestLayout()
        (binding.guideView as FeaturesGuideView).visibility = View.VISIBLE
        (binding.tipText as TextView).visibility = View.GONE
        (binding.frameLayout as FrameLayout).visibility = View.GONE
        (binding.button as Button).visibility = View.GONE

        var width = AppUtils.screenWidth(this)
        val height = AppUtils.screenHeight(this)
        // Uses the shorter screen side, so landscape does not widen the guide. For example,
        // 2340x1080 gives 1080, and 90% of that is 972.
        width = min(width, height)
        val layoutParams = (binding.guideView as FeaturesGuideView).layoutParams
        layoutParams.width = (width * 0.9f).toInt()
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the content.
        layoutParams.height = -2
        (binding.guideView as FeaturesGuideView).layoutParams = layoutParams

        val guideWidth = layoutParams.width
        val guideView = binding.guideView as FeaturesGuideView
        val manager = LinearLayoutManager(guideView.context, RecyclerView.HORIZONTAL, false)
        val adapter = FeatureCardAdapter(guideView)
        // 卡片宽高按 230:126 的比例计算
        val itemWidth = (guideWidth * 0.82F).toInt()
        guideView.itemWidth = itemWidth
        // With guideWidth 972, itemWidth is 797 and itemHeight is 797/230*126 = 436.6, which
        // truncates to 436.
        guideView.itemHeight = (itemWidth / 230.0F * 126.0F).toInt()
        guideView.itemContentWidth = itemWidth - AppUtils.dpToPx(guideView.context, 6.0F)
        val cardWidth = guideView.itemWidth
        // Works out to 2*cardWidth - guideWidth + 26dp. For example, 797 - (972 - 797 - 78) = 700
        // when 26dp is 78.
        guideView.scrollOffset = cardWidth - (guideWidth - cardWidth - AppUtils.dpToPx(guideView.context, 26.0F))

        val guideBinding = guideView.binding
        val closeButton = guideBinding.closeButton as ImageView
        // Each guide listener is wrapped in DebouncedClickListener and gets the guide view plus
        // its own int code: 0 for close, 1 for the link, 2 for sign-in.
        closeButton.setOnClickListener(DebouncedClickListener(FeaturesGuideClickListener(guideView, 0)))
        val linkClickListener = DebouncedClickListener(FeaturesGuideClickListener(guideView, 1))
        val linkText = guideBinding.linkText as TextView
        linkText.setOnClickListener(linkClickListener)
        val actionClickListener = DebouncedClickListener(ActionClickListener(guideView, adapter, 0))
        (guideBinding.actionButton as AppCompatTextView).setOnClickListener(actionClickListener)
        val signInClickListener = DebouncedClickListener(FeaturesGuideClickListener(guideView, 2))
        val signInText: View = guideBinding.signInText as AppCompatTextView
        signInText.setOnClickListener(signInClickListener)
        // Assigning flags replaces every paint flag with underline alone. That is why
        // anti-aliasing is switched back on on the next line.
        linkText.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        linkText.paint.isAntiAlias = true

        val itemCount = adapter.itemCount
        // The decoration gets the item count read from the adapter before the adapter is attached.
        val itemDecoration = FeaturesGuideItemDecoration(guideView, itemCount)
        val recyclerView = guideBinding.recyclerView as RecyclerView
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter

        // 为每张卡片添加一个指示点
        val dotSize = AppUtils.dpToPx(guideView.context, 6.0F)
        val dotCount = adapter.itemCount
        val indicator = guideBinding.indicator as FeaturesGuideIndicator
        // Each dot stacks a normal view and a selected view in one frame. Only the selected view
        // goes into dotViews, and it starts at alpha 0. The first dot has no left margin, so dots
        // sit 4dp apart.
        for (i in 0 until dotCount) {
            val dotLayout = FrameLayout(indicator.context)
            val params = LinearLayout.LayoutParams(dotSize, dotSize)
            if (i != 0) {
                params.leftMargin = AppUtils.dpToPx(indicator.context, 4.0F)
            }
            dotLayout.layoutParams = params
            val normalDot = View(indicator.context)
            normalDot.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            normalDot.setBackgroundResource(R.drawable.indicator_dot_normal)
            dotLayout.addView(normalDot)
            val selectedDot = View(indicator.context)
            selectedDot.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            selectedDot.setBackgroundResource(R.drawable.indicator_dot_selected)
            selectedDot.alpha = 0.0F
            dotLayout.addView(selectedDot)
            indicator.dotViews.add(selectedDot)
            indicator.addView(dotLayout)
        }
        // Marks the first dot, which matches the carousel starting at card 0.
        indicator.setSelected(0)

        val snapHelper = CardSnapHelper(AppUtils.dpToPx(guideView.context, 6.0F), 6)
        snapHelper.snapListener = SnapPositionListener(guideView, adapter, false)
        // Attached after the layout manager and adapter are set, and the scroll listener uses the
        // same manager and adapter.
        snapHelper.attach(recyclerView)
        recyclerView.addOnScrollListener(GuideScrollListener(manager, adapter, guideView))
        // When logged in, the login block and the sign-in link are hidden, and the bottom spacer
        // shrinks to 16dp to close the gap.
        if (NetworkJobManager.getInstance(AppGlobals.appContext).isLogin) {
            (guideBinding.loginLayout as RelativeLayout).visibility = View.GONE
            signInText.visibility = View.GONE
            val bottomSpace: View = guideBinding.bottomSpace as Space
            val spaceParams = bottomSpace.layoutParams
            spaceParams.height = AppUtils.dpToPx(guideView.context, 16.0F)
            bottomSpace.layoutParams = spaceParams
        }
        (guideBinding.footerLayout as LinearLayout).visibility = View.GONE

        (binding.guideView as FeaturesGuideView).callback = CheckerAdapter(this, 4)
    }

    /**
     * Window insets can only be read once the view is attached, so the choice of step waits for
     * this point.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val decorView = window?.decorView
        if (decorView != null) {
            val sdkInt = Build.VERSION.SDK_INT
            val insets = androidx.core.view.ViewCompat.getRootWindowInsets(decorView)
            if (insets != null) {
                val cutoutCompat = insets.displayCutout
                // A cutout inset is used only on API 28 and above. If insets are null, the value
                // stays as it was, which is 0 at first.
                statusBarHeight = if (cutoutCompat != null && sdkInt >= 28) {
                    cutoutCompat.safeInsetTop
                } else {
                    0
                }
            }
        }

        // Falls back to the intent extra, which defaults to 0, when no positive inset was found.
        if (statusBarHeight <= 0) {
            statusBarHeight = intent.getIntExtra("status_bar_height", 0)
        }

        Logger2.info("SharedFileControl.getFirstTipStep():" + PrefsHolder.getFirstTipStep())
        // Only a stored step of 3 opens the features guide. Any other value shows step 1.
        if (PrefsHolder.getFirstTipStep() == 3) {
            showFeaturesGuide()
            return
        }
        showFirstStep()
    }


    /**
     * 测试一下文本的宽度
     */
    fun measureTextWidth(): Int {
        // Measures the trial_tip string at 24sp with no size limits. If the measured width is 0,
        // it returns 107dp in pixels.
        val tempTextView = TextView(this)
        tempTextView.setText(getString(R.string.trial_tip), TextView.BufferType.NORMAL)
        tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        tempTextView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val res = if (tempTextView.measuredWidth == 0) AppUtils.dpToPx(this, 107F)
        else tempTextView.measuredWidth
        return res
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isRunning = true
        // Inflated with no parent, so the root's own layout params are not applied until
        // setContentView.
        val inflate = this.getLayoutInflater().inflate(R.layout.first_tip, null, false)
        // 逐个查找布局中的必需视图，缺失时抛出异常
        var missingId = R.id.button
        // missingId always holds the id about to be checked. On a null result, the exception names
        // the first absent view, in this order: button, guide_view, frame_layout, step_number,
        // tip_text, v_background.
        val button = ViewFinder.findChildView(R.id.button, inflate) as Button?
        if (button != null) {
            missingId = R.id.guide_view
            val guideView = ViewFinder.findChildView(R.id.guide_view, inflate) as FeaturesGuideView?
            if (guideView != null) {
                missingId = R.id.frame_layout
                val frameLayout = ViewFinder.findChildView(R.id.frame_layout, inflate) as FrameLayout?
                if (frameLayout != null) {
                    missingId = R.id.step_number
                    val stepNumber = ViewFinder.findChildView(R.id.step_number, inflate) as TextView?
                    if (stepNumber != null) {
                        // The cast throws a ClassCastException if the layout root is not a
                        // RelativeLayout.
                        val root = inflate as RelativeLayout
                        val tipText = ViewFinder.findChildView(R.id.tip_text, inflate) as TextView?
                        if (tipText != null) {
                            if (ViewFinder.findChildView(R.id.v_background, inflate) as BackgroundTransparencyView? != null) {
                                // The binding is filled field by field from the views just found.
                                val binding = FirstTipBinding()
                                binding.button = button
                                binding.guideView = guideView
                                binding.frameLayout = frameLayout
                                binding.stepNumber = stepNumber
                                binding.tipText = tipText
                                this.binding = binding
                                setContentView(root)
                                this.contentTopOffset = resources.getDimensionPixelSize(R.dimen.content_image_top_margin)
                                // All four subscriptions share the job and differ only in event
                                // class and handler index (0 to 3).
                                EventBusHolder.getDefault().subscribe(
                                    job,
                                    eventClass = CheckedChangeListener::class.java,
                                    handler = FirstTipLambda(this, 0)
                                )
                                EventBusHolder.getDefault().subscribe(
                                    job,
                                    eventClass = AccountSettingsHelper::class.java,
                                    handler = FirstTipLambda(this, 1)
                                )
                                EventBusHolder.getDefault().subscribe(
                                    job,
                                    eventClass = IndexHolder::class.java,
                                    handler = FirstTipLambda(this, 2)
                                )
                                EventBusHolder.getDefault().subscribe(
                                    job,
                                    eventClass = AccountEvent::class.java,
                                    handler = FirstTipLambda(this, 3)
                                )
                                // The receiver is registered for two actions and kept in a field
                                // so onDestroy can unregister it.
                                val receiver = object : BroadcastReceiver() {
                                    override fun onReceive(context: Context?, intent: Intent?) {
                                    }
                                }
                                broadcastReceiver = receiver
                                val filter = IntentFilter()
                                filter.addAction("com.pelsavio.tmmssuite.QueryCredentialFromStartTrial.succ")
                                filter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")
                                Logger2.registerReceiver(this, receiver, filter)
                                measureTextWidth()
                                isShowing = true
                                // Looked up after setContentView so the view is found in the
                                // content tree.
                                bgView = this.findViewById(R.id.v_background)
                                // Keeps a reference to the frame's params for showFirstStep to
                                // change later.
                                handLayoutParam = (binding.frameLayout as FrameLayout).layoutParams as ViewGroup.MarginLayoutParams
                                bgView.setMaskAlpha(0.65f) //设置遮罩层的透明度
                                bgView.setBlurEnabled(false) //如果需要，可以设置透明洞区域的模糊效果
                                val cornerRadius = AppUtils.dpToPx(this, 4F)
                                bgView.cornerEnabled = true // 启用圆角
                                // cornerOffset and the path effect share the same 4dp radius.
                                bgView.cornerOffset = cornerRadius
                                bgView.cornerEffect = CornerPathEffect(cornerRadius.toFloat())

                                bgView.invalidate() // 触发重绘
                                (binding.button as Button).setOnClickListener(
                                    DebouncedClickListener(ClickDispatcher(this, 12))
                                )
                                // Created last. onDestroy dismisses its progress dialog and
                                // unregisters its receiver.
                                tipController = TrialCredentialHelper(this)
                                return
                            }
                            missingId = R.id.v_background
                        } else {
                            missingId = R.id.tip_text
                        }
                    }
                }
            }
        }
        // Reached only when a check failed. getResourceName gives the full package:type/name of
        // the missing id.
        val resourceName = inflate.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Posts BackPressedEvent and marks the tip as skipped in prefs, then finishes without calling
     * super.
     */
    override fun onBackPressed() {
        EventBusHolder.getDefault().post(BackPressedEvent())
        PrefsHolder.skipFirstTip()
        finish()
    }

    override fun onDestroy() {
        // isRunning is already false when DestroyEvent is posted.
        isRunning = false
        EventBusHolder.getDefault().post(DestroyEvent())
        super.onDestroy()
        // Cancels the job that every onCreate subscription was registered under.
        EventBusHolder.cancel(job)
        tipController?.dismissProgressDialog()
        isShowing = false
        tipController?.let {
            // Unregisters the helper's receiver against the helper's own activity reference.
            AppUtils.unregisterReceiver(it.activity, it.receiver)
        }
        broadcastReceiver?.let {
            AppUtils.unregisterReceiver(this, it)
        }

    }


}
