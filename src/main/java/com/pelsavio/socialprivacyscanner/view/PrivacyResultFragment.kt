/*
 * Shows the privacy scan result screen for a Facebook or Twitter account. It binds its views,
 * starts a fresh scan or replays a cached result, and animates the header between a "checking"
 * look and a "finished" look. The presenter does the scanning, parsing and fixing, and reports
 * back through MyHandler messages, which parse the result, reload the list and lead into the
 * finish animation. PrivacyResultAnimController builds AnimatorSets from template animators, so
 * initAnimation must run before any anim method, and calculateFragHeight must run before the
 * finish or rescan animation. A delayed watchdog from readyForNotResponding forces the finish
 * animation when a scan or fix never reports back, and onDestroyView clears pending messages,
 * listeners and the binding.
 */
package com.pelsavio.socialprivacyscanner.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import databinding.StatusHeaderBinding
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelsavio.socialprivacyscanner.R
import com.pelsavio.socialprivacyscanner.adapter.PrivacyItemAdapter
import com.pelsavio.socialprivacyscanner.core.controller.FacebookPatternController
import com.pelsavio.socialprivacyscanner.core.controller.WebViewFactory
import com.pelsavio.socialprivacyscanner.core.inter.PageFinishedListener
import com.pelsavio.socialprivacyscanner.core.model.ScanItem
import com.pelsavio.socialprivacyscanner.manager.FragmentCacheHelper
import com.pelsavio.socialprivacyscanner.presenter.PrivacyResultPresenter
import com.pelsavio.socialprivacyscanner.util.SocialPrivacyKV
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import databinding.PrivacyResultBinding
import app.dialog2.DialogBuilder
import app.guide.listener.DebouncedClickListener
import app.log.Logger2
import app.util.AppUtils
import app.tutorial.ViewFinder
import java.lang.ref.WeakReference
import java.text.NumberFormat
import org.json.JSONArray
import org.json.JSONObject

class PrivacyResultFragment : BaseFragment() {
    /**
     * Set true in initData and false in onDestroyView; every animation method, setupUI and the
     * error dialogs check it, so they do nothing once the view is gone.
     */
    internal var isRunning = false
    /**
     * Created in onCreate and set to null in onDestroyView; the private anim wrappers call it with
     * ?. so a call after the view is destroyed does nothing.
     */
    private var animController: PrivacyResultAnimController? = null
    /**
     * Stops showErrorDialog and showNetworkErrorDialog from stacking dialogs; it is cleared when a
     * dialog is dismissed, when the non-memory error path runs, or when showing a dialog throws.
     */
    private var errorDialogVisible = false
    /**
     * Assigned in onCreate by casting activity, so it can only be used after onCreate has run.
     */
    internal lateinit var mActivity: FragmentActivity
    private var mAdapter: PrivacyItemAdapter? = null
    private lateinit var mAlphaInAnim: ObjectAnimator
    private lateinit var mAlphaOutAnim: ObjectAnimator
    /**
     * Set true when the back key closes the sign-out progress dialog and reset to false each time
     * showUpdatedDialog shows it; the Facebook logout page callback skips all of its work while it
     * is true.
     */
    internal var mCancel = false
    /**
     * Start time in milliseconds of a fix, set by messages 6 and 7; message 2 reports the elapsed
     * whole seconds only when this is above zero. For example, a start at 10 000 ms and a message
     * at 73 500 ms report 63 500 / 1000 = 63 seconds, because the division is on Long values.
     */
    var mCurConfigTime: Long = 0
    /**
     * Set by initScan; only message 3 reports the scan duration from it, and a cached replay
     * through message 8 does not.
     */
    private var mCurScanTime: Long = 0
    /**
     * Created in onCreate; the watchdog, the delayed push-up start, the header-height retries, the
     * error delay and the logout timeouts are all posted to it, and onDestroyView removes them
     * all.
     */
    lateinit var mHandler: MyHandler
    /**
     * Set true when the checking or rescan animation starts; while it is true the rescan button
     * click is ignored.
     */
    internal var mIsAnim = false
    /**
     * Set true by the watchdog after it forces the finish animation. While it is true, messages 2,
     * 3 and 8 only tear down the web view and stop the countdown; they record no success and
     * reload nothing. A new fix or rescan clears it.
     */
    private var mIsAnimForceStop = false
    /**
     * True once animCheckFinish has begun and false again when checking or a rescan starts; the
     * watchdog and error dialogs check it so the finish animation is not started a second time.
     */
    private var mIsAnimStoping = false
    /**
     * True while a scan or fix is pending; messages 2, 3 and 8 set it false, and the watchdog acts
     * only while it is still true.
     */
    private var mIsStillCountDown: Boolean = false
    private var mLayoutManager: LinearLayoutManager? = null
    private lateinit var mPushUpAnim: ObjectAnimator
    private var mRecyclerHide: LayoutAnimationController? = null
    private var mRecyclerShow: LayoutAnimationController? = null
    /**
     * Counts the 100 ms waits in animReloadViewFinish; once it reaches 10 the wait ends and the
     * finish animation starts.
     */
    private var mRestartCount = 0
    /**
     * One shared endless spin animator. It is targeted at the rescan button directly rather than
     * cloned.
     */
    internal lateinit var mRotateAnim: ObjectAnimator
    private lateinit var mTransDownAnim: ObjectAnimator
    private lateinit var mTransUpAnim: ObjectAnimator
    /**
     * Created lazily by showUpdatedDialog and reused for later sign-out messages.
     */
    private var mUpdatedDialog: ProgressDialog? = null
    private lateinit var mXScaleCrossNormalAnim: ObjectAnimator
    private lateinit var mXScaleFromAndBackNormalAnim: ObjectAnimator
    private lateinit var mXScaleInFromNormalAnim: ObjectAnimator
    private lateinit var mXScaleInToNormalAnim: ObjectAnimator
    private lateinit var mXScaleOutFromNormalAnim: ObjectAnimator
    private lateinit var mXScaleOutToNormalAnim: ObjectAnimator
    private lateinit var mYScaleCrossNormalAnim: ObjectAnimator
    private lateinit var mYScaleFromAndBackNormalAnim: ObjectAnimator
    private lateinit var mYScaleInFromNormalAnim: ObjectAnimator
    private lateinit var mYScaleInToNormalAnim: ObjectAnimator
    private lateinit var mYScaleOutFromNormalAnim: ObjectAnimator
    private lateinit var mYScaleOutToNormalAnim: ObjectAnimator
    /**
     * Created in onCreate with a weak reference back to this fragment.
     */
    internal lateinit var presenter: PrivacyResultPresenter
    /**
     * Built in onCreateView and set to null in onDestroyView; code reads it with !!, so callers
     * rely on isRunning or on running only while the view exists.
     */
    internal var binding: PrivacyResultBinding? = null
    /**
     * Time the most recent watchdog was armed. An older watchdog firing before a full delay has
     * passed since this time does nothing. For example, with a 240 000 ms delay armed at 0 and
     * re-armed at 60 000, the first fires at 240 000, sees only 180 000 elapsed and skips.
     */
    private var mLastTimeReadyForOutdate = -1L
    /**
     * True until the first headerLayout post has measured the header; animReloadViewFinish waits
     * on it.
     */
    private var mIsCalHeight = true
    /**
     * Distance the header slides up when finished (its top plus 6 dp); it stays -1 until
     * calculateFragHeight runs.
     */
    private var mTransDis = -1.0f

    /**
     * Owns the AnimatorSets for the three transitions: start checking, check finished and rescan.
     * Each run clones template animators from the fragment, points the clones at binding views,
     * and combines them into these reused sets.
     */
    inner class PrivacyResultAnimController {
        /**
         * The startCheck sets serve animStartChecking, the checkFinish sets serve animCheckFinish,
         * and the rescan sets serve animRescan; the same set objects are reused on every run.
         */
        val startCheckSetAll = AnimatorSet()
        val startCheckPushUp = AnimatorSet()
        val checkFinishSetAll = AnimatorSet()
        val checkFinishOutAndIn = AnimatorSet()
        val checkFinishShrinkIn = AnimatorSet()
        val checkFinishExpand = AnimatorSet()
        val rescanExpand = AnimatorSet()
        val rescanShow = AnimatorSet()
        val rescanAll = AnimatorSet()

        /**
         * Builds the template animators that all transitions clone. It uses the fragment context
         * for the dp conversion and the layout animations, so it needs an attached fragment.
         * onCreateView calls it before initData, because initData assigns mRecyclerShow to the
         * list.
         */
        fun initAnimation() {
            this@PrivacyResultFragment.mRotateAnim = ObjectAnimator()
            this@PrivacyResultFragment.mRotateAnim.setPropertyName("rotation")
            // Spins from 360 to 0 degrees every 15 seconds with a linear rate; repeatCount -1
            // means it repeats until cancelled.
            this@PrivacyResultFragment.mRotateAnim.setFloatValues(360.0f, 0.0f)
            this@PrivacyResultFragment.mRotateAnim.duration = 15000
            this@PrivacyResultFragment.mRotateAnim.interpolator = LinearInterpolator()
            this@PrivacyResultFragment.mRotateAnim.repeatCount = -1
            // Scale templates, each 300 ms: OutToNormal goes 0.8→1, InToNormal 1.1→1, InFromNormal
            // 1→0.8, OutFromNormal 1→1.1, CrossNormal 0.8→1.1→1 and FromAndBackNormal 1→1.1→1.
            this@PrivacyResultFragment.mXScaleOutToNormalAnim = ObjectAnimator()
            this@PrivacyResultFragment.mXScaleOutToNormalAnim.setPropertyName("scaleX")
            this@PrivacyResultFragment.mXScaleOutToNormalAnim.setFloatValues(0.8f, 1.0f)
            this@PrivacyResultFragment.mXScaleOutToNormalAnim.duration = 300
            this@PrivacyResultFragment.mYScaleOutToNormalAnim = ObjectAnimator()
            this@PrivacyResultFragment.mYScaleOutToNormalAnim.setPropertyName("scaleY")
            this@PrivacyResultFragment.mYScaleOutToNormalAnim.setFloatValues(0.8f, 1.0f)
            this@PrivacyResultFragment.mYScaleOutToNormalAnim.duration = 300
            this@PrivacyResultFragment.mXScaleInToNormalAnim = ObjectAnimator()
            this@PrivacyResultFragment.mXScaleInToNormalAnim.setPropertyName("scaleX")
            this@PrivacyResultFragment.mXScaleInToNormalAnim.setFloatValues(1.1f, 1.0f)
            this@PrivacyResultFragment.mXScaleInToNormalAnim.duration = 300
            this@PrivacyResultFragment.mYScaleInToNormalAnim = ObjectAnimator()
            this@PrivacyResultFragment.mYScaleInToNormalAnim.setPropertyName("scaleY")
            this@PrivacyResultFragment.mYScaleInToNormalAnim.setFloatValues(1.1f, 1.0f)
            this@PrivacyResultFragment.mYScaleInToNormalAnim.duration = 300
            this@PrivacyResultFragment.mXScaleInFromNormalAnim = ObjectAnimator()
            this@PrivacyResultFragment.mXScaleInFromNormalAnim.setPropertyName("scaleX")
            this@PrivacyResultFragment.mXScaleInFromNormalAnim.setFloatValues(1.0f, 0.8f)
            this@PrivacyResultFragment.mXScaleInFromNormalAnim.duration = 300
            this@PrivacyResultFragment.mYScaleInFromNormalAnim = ObjectAnimator()
            this@PrivacyResultFragment.mYScaleInFromNormalAnim.setPropertyName("scaleY")
            this@PrivacyResultFragment.mYScaleInFromNormalAnim.setFloatValues(1.0f, 0.8f)
            this@PrivacyResultFragment.mYScaleInFromNormalAnim.duration = 300
            this@PrivacyResultFragment.mXScaleOutFromNormalAnim = ObjectAnimator()
            this@PrivacyResultFragment.mXScaleOutFromNormalAnim.setPropertyName("scaleX")
            this@PrivacyResultFragment.mXScaleOutFromNormalAnim.setFloatValues(1.0f, 1.1f)
            this@PrivacyResultFragment.mXScaleOutFromNormalAnim.duration = 300
            this@PrivacyResultFragment.mYScaleOutFromNormalAnim = ObjectAnimator()
            this@PrivacyResultFragment.mYScaleOutFromNormalAnim.setPropertyName("scaleY")
            this@PrivacyResultFragment.mYScaleOutFromNormalAnim.setFloatValues(1.0f, 1.1f)
            this@PrivacyResultFragment.mYScaleOutFromNormalAnim.duration = 300
            this@PrivacyResultFragment.mXScaleCrossNormalAnim = ObjectAnimator()
            this@PrivacyResultFragment.mXScaleCrossNormalAnim.setPropertyName("scaleX")
            this@PrivacyResultFragment.mXScaleCrossNormalAnim.setFloatValues(0.8f, 1.1f, 1.0f)
            this@PrivacyResultFragment.mXScaleCrossNormalAnim.duration = 300
            this@PrivacyResultFragment.mYScaleCrossNormalAnim = ObjectAnimator()
            this@PrivacyResultFragment.mYScaleCrossNormalAnim.setPropertyName("scaleY")
            this@PrivacyResultFragment.mYScaleCrossNormalAnim.setFloatValues(0.8f, 1.1f, 1.0f)
            this@PrivacyResultFragment.mYScaleCrossNormalAnim.duration = 300
            this@PrivacyResultFragment.mXScaleFromAndBackNormalAnim = ObjectAnimator()
            this@PrivacyResultFragment.mXScaleFromAndBackNormalAnim.setPropertyName("scaleX")
            this@PrivacyResultFragment.mXScaleFromAndBackNormalAnim.setFloatValues(1.0f, 1.1f, 1.0f)
            this@PrivacyResultFragment.mXScaleFromAndBackNormalAnim.duration = 300
            this@PrivacyResultFragment.mYScaleFromAndBackNormalAnim = ObjectAnimator()
            this@PrivacyResultFragment.mYScaleFromAndBackNormalAnim.setPropertyName("scaleY")
            this@PrivacyResultFragment.mYScaleFromAndBackNormalAnim.setFloatValues(1.0f, 1.1f, 1.0f)
            this@PrivacyResultFragment.mYScaleFromAndBackNormalAnim.duration = 300
            // mAlphaInAnim fades from 1 to 0 and mAlphaOutAnim fades from 0 to 1; the callers
            // choose between them by the direction they need.
            this@PrivacyResultFragment.mAlphaInAnim = ObjectAnimator()
            this@PrivacyResultFragment.mAlphaInAnim.setPropertyName("alpha")
            this@PrivacyResultFragment.mAlphaInAnim.setFloatValues(1.0f, 0.0f)
            this@PrivacyResultFragment.mAlphaInAnim.duration = 300
            this@PrivacyResultFragment.mAlphaOutAnim = ObjectAnimator()
            this@PrivacyResultFragment.mAlphaOutAnim.setPropertyName("alpha")
            this@PrivacyResultFragment.mAlphaOutAnim.setFloatValues(0.0f, 1.0f)
            this@PrivacyResultFragment.mAlphaOutAnim.duration = 300
            this@PrivacyResultFragment.mPushUpAnim = ObjectAnimator()
            this@PrivacyResultFragment.mPushUpAnim.setPropertyName("translationY")
            // Starts 20 dp below the rest position (positive translationY) and slides up to 0;
            // when combined with a fade this gives a rise-in effect.
            this@PrivacyResultFragment.mPushUpAnim.setFloatValues(
                AppUtils.dpToPxFloat(
                    this@PrivacyResultFragment.context,
                    20.0f
                ), 0.0f
            )
            this@PrivacyResultFragment.mPushUpAnim.duration = 300
            // Layout animations for the result list, loaded from resources; animShowRecycler and
            // animRemoveRecycler swap them onto the RecyclerView.
            this@PrivacyResultFragment.mRecyclerShow =
                AnimationUtils.loadLayoutAnimation(this@PrivacyResultFragment.context, R.anim.list_show)
            this@PrivacyResultFragment.mRecyclerHide =
                AnimationUtils.loadLayoutAnimation(this@PrivacyResultFragment.context, R.anim.list_hide)
        }

        /**
         * Called from onDestroyView so no set's listener runs against a destroyed view after the
         * binding is cleared.
         */
        fun removeAllListeners() {
            this.startCheckSetAll.removeAllListeners()
            this.startCheckPushUp.removeAllListeners()
            this.checkFinishSetAll.removeAllListeners()
            this.checkFinishOutAndIn.removeAllListeners()
            this.checkFinishShrinkIn.removeAllListeners()
            this.checkFinishExpand.removeAllListeners()
            this.rescanExpand.removeAllListeners()
            this.rescanShow.removeAllListeners()
            this.rescanAll.removeAllListeners()
        }

        /**
         * Arms the watchdog, switches the header to the scanning look and scales the progress view
         * and rescan button from 0.8 to 1 while the button starts spinning. After 100 ms, it
         * slides the title and status text up and fades them in.
         */
        fun animStartChecking() {
            if (this@PrivacyResultFragment.isRunning) {
                this@PrivacyResultFragment.mIsAnimStoping = false
                Logger2.debug("PrivacyResultFragment", "anim start checking")
                // The watchdog is armed before anything animates, so a scan that never reports
                // back still ends in the finish animation.
                this@PrivacyResultFragment.readyForNotResponding()
                this@PrivacyResultFragment.mIsAnim = true
                setupUI(2, 0)
                this.startCheckSetAll.addListener(AnimStartCheckingStartListener(this@PrivacyResultFragment))
                // Cloning leaves the template without a target, so the same template can drive
                // several views at once.
                val progressViewXAnim = this@PrivacyResultFragment.mXScaleOutToNormalAnim.clone().apply {
                    target = this@PrivacyResultFragment.binding!!.progressView
                }
                val progressViewYAnim = this@PrivacyResultFragment.mYScaleOutToNormalAnim.clone().apply {
                    target = this@PrivacyResultFragment.binding!!.progressView
                }
                val rescanXAnim = this@PrivacyResultFragment.mXScaleOutToNormalAnim.clone().apply {
                    target = this@PrivacyResultFragment.binding!!.rescanButton
                }
                val rescanYAnim = this@PrivacyResultFragment.mYScaleOutToNormalAnim.clone().apply {
                    target = this@PrivacyResultFragment.binding!!.rescanButton
                }
                // The shared spin animator is retargeted rather than cloned, so the rescan path
                // later drives this same instance.
                this@PrivacyResultFragment.mRotateAnim.target = this@PrivacyResultFragment.binding!!.rescanButton

                this.startCheckSetAll.playTogether(
                    progressViewXAnim, progressViewYAnim, rescanXAnim, rescanYAnim,
                    this@PrivacyResultFragment.mRotateAnim
                )
                this.startCheckSetAll.start()
                val titlePushUp = this@PrivacyResultFragment.mPushUpAnim.clone().apply {
                    target = this@PrivacyResultFragment.binding!!.titleText
                }
                val statusPushUp = this@PrivacyResultFragment.mPushUpAnim.clone().apply {
                    target = this@PrivacyResultFragment.binding!!.statusText
                }
                val titleAlpha = this@PrivacyResultFragment.mAlphaOutAnim.clone().apply {
                    target = this@PrivacyResultFragment.binding!!.titleText
                }
                val statusAlpha = this@PrivacyResultFragment.mAlphaOutAnim.clone().apply {
                    target = this@PrivacyResultFragment.binding!!.statusText
                }
                this.startCheckPushUp.addListener(AnimStartCheckingPanelListener(this@PrivacyResultFragment))
                this.startCheckPushUp.playTogether(titlePushUp, statusPushUp, titleAlpha, statusAlpha)
                // Posted through mHandler rather than started directly, so onDestroyView's
                // removeCallbacksAndMessages cancels it if the view goes away within those 100 ms.
                this@PrivacyResultFragment.mHandler.postDelayed({ this.startCheckPushUp.start() }, 100)
            }
        }

        /**
         * Plays five stages in order. The header pulses; the header slides up by mTransDis; the
         * status text fades out; the progress view, rescan button and title shrink, and the
         * progress view and button fade out; then the title returns to full size while the button,
         * status text and result layout grow or fade back in. mTransUpAnim is lateinit and set
         * only by calculateFragHeight, so that must have run first.
         */
        fun animCheckFinish(riskCount: Int) {
            if (this@PrivacyResultFragment.isRunning) {
                // Raised before anything starts so that the watchdog and the error dialogs see the
                // finish is already under way and do not start it again.
                this@PrivacyResultFragment.mIsAnimStoping = true
                Logger2.debug("PrivacyResultFragment", "anim check finish")
                this.checkFinishSetAll.addListener(AnimCheckFinishEndListener(this@PrivacyResultFragment))
                // First stage: the header grows to 1.1 and returns to 1 over 300 ms.
                this.checkFinishOutAndIn.playTogether(
                    this@PrivacyResultFragment.mXScaleFromAndBackNormalAnim.clone().apply {
                        target = this@PrivacyResultFragment.binding!!.headerLayout
                    },
                    this@PrivacyResultFragment.mYScaleFromAndBackNormalAnim.clone().apply {
                        target = this@PrivacyResultFragment.binding!!.headerLayout
                    }
                )
                val mTransUpAnimSet =
                    this@PrivacyResultFragment.mTransUpAnim.clone().apply {
                        target = this@PrivacyResultFragment.binding!!.headerLayout
                    }
                val mAlphaInAnimSet = this@PrivacyResultFragment.mAlphaInAnim.clone().apply {
                    target = this@PrivacyResultFragment.binding!!.statusText
                }
                // Fourth stage: the progress view, rescan button and title shrink to 0.8, and the
                // progress view and button fade to invisible.
                this.checkFinishShrinkIn.playTogether(
                    this@PrivacyResultFragment.mXScaleInFromNormalAnim.clone().apply {
                        target = this@PrivacyResultFragment.binding!!.progressView
                    },
                    this@PrivacyResultFragment.mYScaleInFromNormalAnim.clone().apply {
                        target = this@PrivacyResultFragment.binding!!.progressView
                    },
                    this@PrivacyResultFragment.mXScaleInFromNormalAnim.clone().apply {
                        target = this@PrivacyResultFragment.binding!!.rescanButton
                    },
                    this@PrivacyResultFragment.mYScaleInFromNormalAnim.clone().apply {
                        target = this@PrivacyResultFragment.binding!!.rescanButton
                    },
                    this@PrivacyResultFragment.mXScaleInFromNormalAnim.clone().apply {
                        target = this@PrivacyResultFragment.binding!!.titleText
                    },
                    this@PrivacyResultFragment.mYScaleInFromNormalAnim.clone().apply {
                        target = this@PrivacyResultFragment.binding!!.titleText
                    },
                    this@PrivacyResultFragment.mAlphaInAnim.clone().apply {
                        target = this@PrivacyResultFragment.binding!!.progressView
                    },
                    this@PrivacyResultFragment.mAlphaInAnim.clone().apply {
                        target = this@PrivacyResultFragment.binding!!.rescanButton
                    }
                )
                // The risk count is handed to this listener, which runs between shrinking and
                // expanding.
                this.checkFinishShrinkIn.addListener(
                    AnimCheckFinishRiskListener(
                        this@PrivacyResultFragment,
                        riskCount
                    )
                )

                val mTitleXAnim = this@PrivacyResultFragment.mXScaleOutToNormalAnim.clone().apply {
                    target = this@PrivacyResultFragment.binding!!.titleText
                }
                val mTitleYAnim = this@PrivacyResultFragment.mYScaleOutToNormalAnim.clone().apply {
                    target = this@PrivacyResultFragment.binding!!.titleText
                }
                // The rescan button's overshoot takes 400 ms instead of the template's 300, which
                // makes it the longest animation in the final stage.
                val mRestButtonXAnim = this@PrivacyResultFragment.mXScaleCrossNormalAnim.clone().apply {
                    duration = 400
                    target = this@PrivacyResultFragment.binding!!.rescanButton
                }
                val mRestButtonYAnim = this@PrivacyResultFragment.mYScaleCrossNormalAnim.clone().apply {
                    duration = 400
                    target = this@PrivacyResultFragment.binding!!.rescanButton
                }
                val mRestButtonAlpha = this@PrivacyResultFragment.mAlphaOutAnim.clone().apply {
                    target = this@PrivacyResultFragment.binding!!.rescanButton
                }
                val mStatusPushUp = this@PrivacyResultFragment.mPushUpAnim.clone().apply {
                    target = this@PrivacyResultFragment.binding!!.statusText
                }
                val mStatusAlpha = this@PrivacyResultFragment.mAlphaOutAnim.clone().apply {
                    target = this@PrivacyResultFragment.binding!!.statusText
                }
                val mResultAlpha = this@PrivacyResultFragment.mAlphaOutAnim.clone().apply {
                    target = this@PrivacyResultFragment.binding!!.resultLayout
                }

                // The listener on the final stage also receives the controller and the risk count.
                this.checkFinishExpand.addListener(
                    AnimCheckFinishStartListener(
                        riskCount,
                        this,
                        this@PrivacyResultFragment
                    )
                )
                // With no risks, the notice text and risk icon rise and fade in along with the
                // rest; with any risks, they are left out of the animation.
                if (riskCount == 0) {
                    this.checkFinishExpand.playTogether(
                        *arrayOf(
                            mTitleXAnim,
                            mTitleYAnim,
                            mRestButtonXAnim,
                            mRestButtonYAnim,
                            mRestButtonAlpha,
                            mStatusPushUp,
                            mStatusAlpha,
                            mResultAlpha,
                            this@PrivacyResultFragment.mAlphaOutAnim.clone().apply {
                                target = this@PrivacyResultFragment.binding!!.noticeText
                            },
                            this@PrivacyResultFragment.mPushUpAnim.clone().apply {
                                target = this@PrivacyResultFragment.binding!!.noticeText
                            },
                            this@PrivacyResultFragment.mAlphaOutAnim.clone().apply {
                                target = this@PrivacyResultFragment.binding!!.riskIcon
                            },
                            this@PrivacyResultFragment.mPushUpAnim.clone().apply {
                                target = this@PrivacyResultFragment.binding!!.riskIcon
                            }
                        )
                    )
                } else {
                    this.checkFinishExpand.playTogether(
                        *arrayOf(
                            mTitleXAnim,
                            mTitleYAnim,
                            mRestButtonXAnim,
                            mRestButtonYAnim,
                            mRestButtonAlpha,
                            mStatusPushUp,
                            mStatusAlpha,
                            mResultAlpha
                        )
                    )
                }
                // Each stage starts when the previous one ends. With the template durations, the
                // total is 300 + 500 + 300 + 300 + 400 = 1800 ms, where 400 is the longest
                // animation in the expand stage.
                this.checkFinishSetAll.playSequentially(
                    *arrayOf(
                        this.checkFinishOutAndIn,
                        mTransUpAnimSet,
                        mAlphaInAnimSet,
                        this.checkFinishShrinkIn,
                        this.checkFinishExpand
                    )
                )
                this.checkFinishSetAll.start()
            }
        }

        /**
         * Makes the list visible and plays the hide layout animation over its rows.
         */
        fun animRemoveRecycler() {
            if (this@PrivacyResultFragment.isRunning) {
                this@PrivacyResultFragment.binding!!.recyclerView.visibility = View.VISIBLE
                this@PrivacyResultFragment.binding!!.recyclerView.layoutAnimation =
                    this@PrivacyResultFragment.mRecyclerHide
                this@PrivacyResultFragment.binding!!.recyclerView.startLayoutAnimation()
            }
        }

        /**
         * Makes the content layout opaque and visible and hides the notice and risk icon, so only
         * the list shows; then plays the show layout animation over its rows.
         */
        fun animShowRecycler() {
            if (this@PrivacyResultFragment.isRunning) {
                this@PrivacyResultFragment.binding!!.contentLayout.alpha = 1.0f
                this@PrivacyResultFragment.binding!!.contentLayout.visibility = View.VISIBLE
                this@PrivacyResultFragment.binding!!.noticeText.visibility = View.GONE
                this@PrivacyResultFragment.binding!!.riskIcon.visibility = View.GONE
                this@PrivacyResultFragment.binding!!.recyclerView.visibility = View.VISIBLE
                this@PrivacyResultFragment.binding!!.recyclerView.layoutAnimation =
                    this@PrivacyResultFragment.mRecyclerShow
                this@PrivacyResultFragment.binding!!.recyclerView.startLayoutAnimation()
            }
        }

        /**
         * Called after the list reloads. It waits in 100 ms steps so the initData header post can
         * create mTransUpAnim before animCheckFinish clones it, then starts the finish with the
         * risk count at that moment. Because mRestartCount only grows, a later reload after ten
         * spent waits proceeds after a single 100 ms delay.
         */
        fun animReloadViewFinish() {
            if (this@PrivacyResultFragment.isRunning) {
                this@PrivacyResultFragment.mHandler.postDelayed(Runnable {
                    // Retry until the header height has been measured, at most 10 times
                    if (this@PrivacyResultFragment.mIsCalHeight && this@PrivacyResultFragment.mRestartCount < 10) {
                        mRestartCount++
                        animReloadViewFinish()
                    } else {
                        animCheckFinish(this@PrivacyResultFragment.presenter.riskList.size)
                    }
                }, 100)
            }
        }

        /**
         * Reverses the finished look in three stages. The rescan button grows to 1.1 and fades out
         * while the title pulses and the status and content fade out. Then the button and progress
         * view scale from 0.8 to 1 and fade in, and the status text rises in. Finally, the header
         * slides back down by mTransDis over 500 ms, for 300 + 300 + 500 = 1100 ms in total.
         */
        fun animRescan(riskCount: Int) {
            if (this@PrivacyResultFragment.isRunning) {
                this@PrivacyResultFragment.mIsAnimStoping = false
                // Starts the countdown here too, because the fix paths that call this never call
                // initScan.
                this@PrivacyResultFragment.mIsStillCountDown = true
                this@PrivacyResultFragment.readyForNotResponding()
                Logger2.debug("PrivacyResultFragment", "anim rescan")
                this@PrivacyResultFragment.binding!!.hintLayout.visibility = View.GONE
                this@PrivacyResultFragment.mIsAnim = true
                this.rescanExpand.playTogether(
                    *arrayOf(
                        this@PrivacyResultFragment.mXScaleOutFromNormalAnim.clone().apply {
                            target = this@PrivacyResultFragment.binding!!.rescanButton
                        },
                        this@PrivacyResultFragment.mYScaleOutFromNormalAnim.clone().apply {
                            target = this@PrivacyResultFragment.binding!!.rescanButton
                        },
                        this@PrivacyResultFragment.mAlphaInAnim.clone().apply {
                            target = this@PrivacyResultFragment.binding!!.rescanButton
                        },
                        this@PrivacyResultFragment.mXScaleFromAndBackNormalAnim.clone().apply {
                            target = this@PrivacyResultFragment.binding!!.titleText
                        },
                        this@PrivacyResultFragment.mYScaleFromAndBackNormalAnim.clone().apply {
                            target = this@PrivacyResultFragment.binding!!.titleText
                        },
                        this@PrivacyResultFragment.mAlphaInAnim.clone().apply {
                            target = this@PrivacyResultFragment.binding!!.statusText
                        },
                        this@PrivacyResultFragment.mAlphaInAnim.clone().apply {
                            target = this@PrivacyResultFragment.binding!!.contentLayout
                        }
                    )
                )
                // The listener on the first stage receives the risk count and the controller.
                this.rescanExpand.addListener(AnimRescanListener(riskCount, this, this@PrivacyResultFragment))

                val rescanXAnim = this@PrivacyResultFragment.mXScaleOutToNormalAnim.clone().apply {
                    target = this@PrivacyResultFragment.binding!!.rescanButton
                }
                val rescanYAnim = this@PrivacyResultFragment.mYScaleOutToNormalAnim.clone().apply {
                    target = this@PrivacyResultFragment.binding!!.rescanButton
                }
                val rescanAlpha = this@PrivacyResultFragment.mAlphaOutAnim.clone().apply {
                    target = this@PrivacyResultFragment.binding!!.rescanButton
                }
                val progressViewAlpha = this@PrivacyResultFragment.mAlphaOutAnim.clone().apply {
                    target = this@PrivacyResultFragment.binding!!.progressView
                }
                // The shared spin animator is pointed at the rescan button again; this set does
                // not include it.
                this@PrivacyResultFragment.mRotateAnim.target = this@PrivacyResultFragment.binding!!.rescanButton
                val progressViewXAnim = this@PrivacyResultFragment.mXScaleOutToNormalAnim.clone().apply {
                    target = this@PrivacyResultFragment.binding!!.progressView
                }
                val progressViewYAnim = this@PrivacyResultFragment.mYScaleOutToNormalAnim.clone().apply {
                    target = this@PrivacyResultFragment.binding!!.progressView
                }

                this.rescanShow.playTogether(
                    *arrayOf(
                        rescanXAnim,
                        rescanYAnim,
                        rescanAlpha,
                        progressViewAlpha,
                        progressViewXAnim,
                        progressViewYAnim,
                        this@PrivacyResultFragment.mAlphaOutAnim.clone().apply {
                            target = this@PrivacyResultFragment.binding!!.statusText
                        }, this@PrivacyResultFragment.mPushUpAnim.clone().apply {
                            target = this@PrivacyResultFragment.binding!!.statusText
                        }
                    )
                )
                this.rescanShow.addListener(AnimRescanStartListener(this@PrivacyResultFragment))

                val mTransDownAnimSet = this@PrivacyResultFragment.mTransDownAnim.clone().apply {
                    target = this@PrivacyResultFragment.binding!!.headerLayout
                }
                // mTransDownAnim is created only by calculateFragHeight, so a rescan before the
                // header is measured cannot build this set.
                this.rescanAll.playSequentially(*arrayOf(this.rescanExpand, this.rescanShow, mTransDownAnimSet))

                this.rescanAll.start()
            }
        }
    }

    /**
     * Receives the presenter's and adapter's messages on the thread that created it (the main
     * thread, from onCreate). It holds the fragment weakly, so queued messages do not keep a
     * destroyed fragment reachable.
     */
    class MyHandler(fragment: PrivacyResultFragment) : Handler() {
        private val reference: WeakReference<PrivacyResultFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            // Drops the message when the fragment has already been collected.
            val fragment = reference.get() ?: return
            var callbackFromJs: Boolean
            when (msg.what) {
                // End of a configuration run. It reports the config duration, tears down the web
                // view and stops the countdown. Unless the watchdog already forced the finish, it
                // records config success for the platform and asks the presenter to check
                // completion through this handler.
                2 -> {
                    if (fragment.mCurConfigTime > 0) {
                        FireBaseTracker.getInstance(
                            fragment.requireContext()
                        ).trackSNSConfigTimeCost(fragment.presenter.isFacebook(), (System.currentTimeMillis() - fragment.mCurConfigTime) / 1000)
                        Logger2.debug(
                            "PrivacyResultFragment", "config end, cost = "
                                    + (System.currentTimeMillis() - fragment.mCurConfigTime) / 1000
                        )
                    }

                    fragment.presenter.destroyWebView()
                    fragment.mIsStillCountDown = false
                    Logger2.debug("PrivacyResultFragment", "not responding count down cancel")
                    if (!fragment.mIsAnimForceStop) {
                        if (fragment.presenter.isTwitter()) {
                            SocialPrivacyKV.setTwitterConfigSuccess(true)
                        } else {
                            SocialPrivacyKV.setFacebookConfigSuccess(true)
                        }
                        fragment.presenter.checkIsConfigComplete(this)
                    }
                }

                // A scan result arrives: 3 from a live scan, 8 from the cached result that
                // initData posts. Both tear down the web view and stop the countdown. Unless the
                // watchdog forced the finish, both record scan success, parse the bundle, reset
                // the data model and reload the list. Only 3 reports the scan duration.
                3, 8 -> {
                    fragment.presenter.destroyWebView()
                    fragment.mIsStillCountDown = false
                    Logger2.debug("PrivacyResultFragment", "not responding count down cancel")
                    if (!fragment.mIsAnimForceStop) {
                        if (fragment.presenter.isFacebook()) {
                            SocialPrivacyKV.setFacebookScanSuccess(true)
                            // Cleared so a later cached entry is not forced into another fresh
                            // scan.
                            PrivacyScannerMainEntry.firstEntryAfterStart = false
                        } else {
                            SocialPrivacyKV.setTwitterScanSuccess(true)
                        }
                        if (msg.what == 3 && fragment.mCurScanTime > 0) {
                            FireBaseTracker.getInstance(
                                fragment.requireContext()
                            ).trackSNSScanTimeCost(fragment.presenter.isFacebook(), (System.currentTimeMillis() - fragment.mCurScanTime) / 1000)
                            Logger2.debug(
                                "PrivacyResultFragment", "scan finish, cost = "
                                        + (System.currentTimeMillis() - fragment.mCurScanTime) / 1000
                            )
                        }
                        // Defaults to false when there is no bundle or no key; only a true value
                        // makes reloadView send the result to analytics.
                        val bundle: Bundle? = msg.data
                        if (bundle != null) {
                            callbackFromJs = bundle.getBoolean("call_back_from_js", false)
                        } else {
                            callbackFromJs = false
                        }
                        fragment.presenter.parseJson(bundle, msg.what)
                        fragment.presenter.resetDataModel(fragment.mActivity)
                        fragment.reloadView(callbackFromJs)
                    }
                }

                // A single fix starts. It clears the stored success flags, clears the force stop,
                // plays the rescan animation with a count of 1, hands the message data to the
                // presenter, and stamps the config start time for message 2.
                6, 7 -> {
                    fragment.syncConfigState()
                    fragment.mIsAnimForceStop = false
                    fragment.animRescan(1)
                    fragment.presenter.fixOne(msg.data)
                    fragment.mCurConfigTime = System.currentTimeMillis()
                    Logger2.debug("PrivacyResultFragment", "config start")
                }

                // Recomputes the header slide distance and rebuilds both slide animators.
                5 -> fragment.calculateFragHeight()

                else -> {
                }
            }
        }
    }

    /**
     * Looks up each required child view; on the first one not found, it throws with that view's
     * resource name. Only when all are found does it build the binding and run the setup steps.
     * The order matters: initView sets presenter.pageType before initData builds the adapter and
     * starts the scan, and initAnimation creates the templates and mRecyclerShow that initData
     * uses.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.trend_micro_sps_main_layout, container, false)
        // Each required view is looked up in turn; missingId holds the one being looked up
        var missingId = 2131362457
        val hintView = ViewFinder.findChildViewById(2131362457, view)
        if (hintView != null) {
            val hint = StatusHeaderBinding.bind(hintView)
            missingId = 2131362581
            val shieldIcon = ViewFinder.findChildViewById(2131362581, view) as ImageView?
            if (shieldIcon != null) {
                missingId = 2131362620
                val rescanButton = ViewFinder.findChildViewById(2131362620, view) as ImageView?
                if (rescanButton != null) {
                    missingId = 2131362623
                    val riskIcon = ViewFinder.findChildViewById(2131362623, view) as ImageView?
                    if (riskIcon != null) {
                        missingId = 2131362653
                        val logoutButton = ViewFinder.findChildViewById(2131362653, view) as ImageView?
                        if (logoutButton != null) {
                            missingId = 2131362951
                            val hintLayout = ViewFinder.findChildViewById(2131362951, view) as LinearLayout?
                            if (hintLayout != null) {
                                missingId = 2131363365
                                val recyclerView = ViewFinder.findChildViewById(2131363365, view) as RecyclerView?
                                if (recyclerView != null) {
                                    missingId = 2131363460
                                    val headerLayout = ViewFinder.findChildViewById(2131363460, view) as RelativeLayout?
                                    if (headerLayout != null) {
                                        missingId = 2131363512
                                        val contentLayout =
                                            ViewFinder.findChildViewById(2131363512, view) as RelativeLayout?
                                        if (contentLayout != null) {
                                            missingId = 2131363523
                                            // This view must exist, but it is not kept in the
                                            // binding.
                                            if ((ViewFinder.findChildViewById(2131363523, view) as RelativeLayout?) != null) {
                                                missingId = 2131363524
                                                val resultLayout =
                                                    ViewFinder.findChildViewById(2131363524, view) as RelativeLayout?
                                                if (resultLayout != null) {
                                                    // Casts the inflated root, so a layout whose root is
                                                    // not a RelativeLayout fails here with a
                                                    // ClassCastException.
                                                    val root = view as RelativeLayout
                                                    missingId = 2131364108
                                                    val noticeText =
                                                        ViewFinder.findChildViewById(2131364108, view) as TextView?
                                                    if (noticeText != null) {
                                                        missingId = 2131364153
                                                        val concernNumText =
                                                            ViewFinder.findChildViewById(2131364153, view) as TextView?
                                                        if (concernNumText != null) {
                                                            missingId = 2131364203
                                                            val statusText = ViewFinder.findChildViewById(
                                                                2131364203,
                                                                view
                                                            ) as AppCompatTextView?
                                                            if (statusText != null) {
                                                                missingId = 2131364204
                                                                val titleText =
                                                                    ViewFinder.findChildViewById(2131364204, view) as TextView?
                                                                if (titleText != null) {
                                                                    missingId = 2131364385
                                                                    val progressView =
                                                                        ViewFinder.findChildViewById(2131364385, view)
                                                                    if (progressView != null) {
                                                                        this.binding = PrivacyResultBinding(
                                                                            root, hint, shieldIcon,
                                                                            rescanButton, riskIcon, logoutButton,
                                                                            hintLayout, recyclerView, headerLayout,
                                                                            contentLayout, resultLayout, noticeText,
                                                                            concernNumText, statusText, titleText,
                                                                            progressView
                                                                        )
                                                                        initView()
                                                                        initAnimation()
                                                                        initData()
                                                                        initListener()
                                                                        return this.binding!!.root
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the id into its "package:type/name" form for the exception
        // message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    private fun clearLoginInfo() {
        this.presenter.clearLoginInfo()
    }

    /**
     * Dismisses the sign-out progress dialog only when it exists and is showing, so repeated calls
     * are harmless.
     */
    internal fun dismissUpdatedDialog() {
        if (this.mUpdatedDialog != null && this.mUpdatedDialog?.isShowing == true) {
            val progressDialog = this.mUpdatedDialog
            progressDialog?.dismiss()
        }
    }

    /**
     * Does nothing when there are no privacy concerns. Otherwise it clears the force stop, passes
     * the script string to the presenter, and clears the stored success flags. The dialog path
     * passes an empty string.
     */
    private fun fixAll(js: String) {
        if (this.presenter.privacyConcernList.isEmpty()) {
            return
        }
        this.mIsAnimForceStop = false
        this.presenter.fixAll(js)
        this.syncConfigState()
    }

    /**
     * Formats the count with locale grouping into the string resource, then renders the result as
     * HTML. For example, 1234 becomes "1,234" under an English locale.
     */
    private fun generatePrivacyNumText(privacyNum: Int) {
        val tmpStr = this.getResources().getString(R.string.privacy_concerns_num)
        this.binding!!.concernNumText.text = Html
            .fromHtml(
                String.format(
                    tmpStr,
                    NumberFormat.getNumberInstance().format(privacyNum)
                )
            )
    }

    private fun initAnimation() {
        animController?.initAnimation()
    }

    /**
     * An IllegalStateException thrown while building or starting the sets is printed and
     * swallowed, so the watchdog and the dialog callers carry on.
     */
    private fun animCheckFinish(riskCount: Int) {
        try {
            animController?.animCheckFinish(riskCount)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    private fun animReloadViewFinish() {
        animController?.animReloadViewFinish()
    }

    private fun animRescan(riskCount: Int) {
        animController?.animRescan(riskCount)
    }

    private fun animStartChecking() {
        animController?.animStartChecking()
    }

    /**
     * Marks the fragment as running, lets the presenter set up and check login through the
     * handler, then either replays the cached result or starts a fresh scan. The adapter is given
     * presenter.riskList itself, so notifyAdapter shows whatever the presenter has put into that
     * list.
     */
    private fun initData() {
        this.isRunning = true
        this.presenter.initData()

        this.presenter.alreadyLogin(this.mHandler)

        // Runs after layout, so headerLayout.top is measured. Clearing mIsCalHeight lets
        // animReloadViewFinish stop waiting.
        this.binding!!.headerLayout.post {
            this.calculateFragHeight()
            this.mIsCalHeight = false
            this.animStartChecking()
        }

        this.mAdapter = PrivacyItemAdapter(
            requireActivity(),
            this.mHandler,
            this.presenter.riskList,
            this.presenter.pageType
        )
        this.binding!!.recyclerView.adapter = this.mAdapter
        this.mLayoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false).apply {
            isAutoMeasureEnabled = true
        }
        this.binding!!.recyclerView.setHasFixedSize(true)
        this.binding!!.recyclerView.isNestedScrollingEnabled = false
        this.binding!!.recyclerView.layoutManager = this.mLayoutManager
        this.binding!!.recyclerView.layoutAnimation = this.mRecyclerShow
        // Without arguments, the cache is not used and the cached string is empty.
        val bundle = this.arguments
        var canUseCache = false
        if (bundle != null) {
            canUseCache = bundle.getBoolean("jump_to_result")
        }
        val scanCache = if (bundle == null) "" else bundle.getString("scan", "")
        if (canUseCache) {
            // Facebook's first visit after the app starts ignores the cache and scans once, then
            // clears the flag so later visits may use the cache.
            if (this.presenter.isFacebook() && PrivacyScannerMainEntry.firstEntryAfterStart) {
                Logger2.debug(
                    "PrivacyResultFragment",
                    "rescan once for facebook after application restart"
                )
                PrivacyScannerMainEntry.firstEntryAfterStart = false
                this.initScan()
                return
            }
            Logger2.debug("PrivacyResultFragment", "use the privacy cache")
            // Replays the cache through message 8, the same path as a live result but without the
            // scan-time report.
            val privacyMessage = Message.obtain()
            privacyMessage.what = 8
            val data = Bundle()
            data.putString("scan", scanCache)
            privacyMessage.data = data
            this.mHandler.sendMessage(privacyMessage)
            return
        }
        this.initScan()
    }

    /**
     * Hides the hint panel and some of its children, and sets its text. The close button in
     * initListener also stores the preference that hides it.
     */
    private fun initHint() {
        this.binding!!.hintLayout.visibility = View.GONE
        this.binding!!.hint.b.visibility = View.GONE
        this.binding!!.hint.a.visibility = View.GONE
        this.binding!!.hint.c.visibility = View.GONE
        (this.binding!!.hint.g as TextView).setText(R.string.privacy_result_hint)
    }

    /**
     * The rescan button is debounced and ignored while an animation runs. With risks in the list
     * it offers the improve-all dialog; with none it records a scan, clears the force stop, plays
     * the rescan animation with 0, and scans again.
     */
    private fun initListener() {
        binding!!.rescanButton.setOnClickListener(DebouncedClickListener { view: View ->
            if (!this.mIsAnim) {
                if (!this.presenter.riskList.isEmpty()) {
                    this.showImproveAllDialog()
                } else {
                    this.syncScanState()
                    this.mIsAnimForceStop = false
                    this.animRescan(0)
                    this.initScan()
                }
            }
        })
        // The stored flags are cleared before logout starts its sign-out flow.
        binding!!.logoutButton.setOnClickListener(DebouncedClickListener { view: View ->
            this.syncLogoutState()
            this.logout()
        })
        // Hiding the hint also stores the preference so the hint is not shown again.
        binding!!.hint.f.setOnClickListener(DebouncedClickListener { view: View ->
            binding!!.hintLayout.visibility =
                View.GONE
            SocialPrivacyKV.setShowPrivacyHint(false)
        })
    }

    /**
     * Stamps the scan start for message 3 and starts the countdown before the presenter begins, so
     * the watchdog can act on a scan that never returns.
     */
    private fun initScan() {
        this.mCurScanTime = System.currentTimeMillis()
        Logger2.debug("PrivacyResultFragment", "scan start")

        this.mIsStillCountDown = true
        this.presenter.initScan()
    }

    /**
     * Reads the page type from the arguments (Bundle.getInt gives 0 when the key is absent) and
     * sets the platform title and color. If neither isFacebook nor isTwitter matches, the title is
     * left as inflated. It also hands the localized on/off labels to the presenter.
     */
    private fun initView() {
        val bundle = this.arguments
        if (bundle != null) {
            this.presenter.pageType = bundle.getInt("page_type")
        }

        if (this.presenter.isFacebook()) {
            this.binding!!.titleText.setText(R.string.facebook_private_title)
            this.binding!!.titleText.setTextColor(this.resources.getColor(R.color.colorFacebookNormal))
        } else if (this.presenter.isTwitter()) {
            this.binding!!.titleText.setText(R.string.twitter_private_title)
            this.binding!!.titleText.setTextColor(this.resources.getColor(R.color.colorTwitterNormal))
        }
        this.initHint()
        this.presenter.mSwitchOff = this.mActivity.getString(R.string.privacy_setting_turn_off)
        this.presenter.mSwitchOn = this.mActivity.getString(R.string.privacy_setting_turn_on)
    }

    /**
     * Sends the scan result to analytics as {source, count, risks:[{title, value}]}. Each value is
     * the item's current setting, replaced by its label from possibleValueMap when one exists.
     */
    private fun logSnpEvents(list: ArrayList<ScanItem>) {
        val riskListJson = JSONObject()
        val array = JSONArray()
        val source = if (this.presenter.isFacebook()) "facebook" else "twitter"
        riskListJson.put("source", source)
        riskListJson.put("count", list.size)

        for (item in list) {
            val jsonObject = JSONObject()
            jsonObject.put("title", item.title)
            var value = item.current
            val valueMap = item.possibleValueMap
            if (valueMap != null) {
                // The current value is parsed as an Int to look up its label, so a non-numeric
                // value throws here and is caught by reloadView's try block.
                var possibleValue = valueMap.get(if (value == null) null else value.toInt())
                if (!(possibleValue == null || possibleValue.length == 0)) {
                    // A label of the literal text "null" becomes "off" when the current value is 0
                    // and "on" otherwise. For example, current "0" with map {0:"null"} gives
                    // "off", current "2" with {2:"Friends"} gives "Friends", and a missing or
                    // empty label keeps "2".
                    if (possibleValue == "null") {
                        possibleValue = if (value == null) "on" else if (value.toInt() == 0) "off" else "on"
                    }
                    value = possibleValue
                }
            }
            jsonObject.put("value", value)
            array.put(jsonObject)
        }
        riskListJson.put("risks", array)

        FireBaseTracker.getInstance(this.context).trackSNPScanResult(source, list.size, riskListJson.toString())
    }

    /**
     * Facebook signs out by loading a logout page in a new web view. When the page finishes
     * (unless back cancelled the dialog), it cancels the 20 s fallback, closes the dialog and, if
     * still logged in, returns to login and clears the cache. Twitter has no web step: after 5 s
     * the dialog closes and the same login return and cache clearing run. Errors during navigation
     * are swallowed.
     */
    private fun logout() {
        if (this.presenter.isFacebook()) {
            this.presenter.syncCookieAfterLogout()
            this.updateTabDot(false)
            val updatingInfo = getString(R.string.signing_out)
            showUpdatedDialog(updatingInfo)
            val webView = WebViewFactory.getNewWebView(requireContext())
            // The !! throws if the factory returns no web view.
            val controller = FacebookPatternController(webView!!, null)
            val finishedRunnable = LogoutRunnable(controller, this)
            controller.builder.setAction(controller.Logout())
                .addPageFinishedListener(object : PageFinishedListener {
                    override fun onPageFinished(result: String) {
                        Logger2.info("mCancel = " + this@PrivacyResultFragment.mCancel)
                        if (!this@PrivacyResultFragment.mCancel) {
                            this@PrivacyResultFragment.mHandler.removeCallbacks(finishedRunnable)
                            this@PrivacyResultFragment.dismissUpdatedDialog()
                            if (SocialPrivacyKV.isFacebookLogin()) {
                                try {
                                    FragmentCacheHelper.backToLogin(
                                        this@PrivacyResultFragment.getFragmentManager(), 0, 0
                                    )
                                    this@PrivacyResultFragment.presenter.clearFacebookCacheAfterLogout(
                                        this@PrivacyResultFragment.mActivity
                                    )
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }
                })
                .launch()
            // LogoutRunnable is the fallback when the page does not finish within 20 s; the
            // finished callback removes it.
            this.mHandler.postDelayed(finishedRunnable, 20000)
        } else {
            this.presenter.syncCookieAfterLogout()
            this.updateTabDot(false)
            val updatingInfo = getString(R.string.signing_out)
            showUpdatedDialog(updatingInfo)
            this.mHandler.postDelayed({
                this.dismissUpdatedDialog()
                if (SocialPrivacyKV.isTwitterLogin()) {
                    try {
                        FragmentCacheHelper.backToLogin(this.getFragmentManager(), 1, 4)
                        this.presenter.clearTwitterCacheAfterLogout(this.mActivity)
                    } catch (e: Exception) {
                    }
                }
            }, 5000)
        }
    }

    /**
     * Arms the watchdog, with a delay of 100 000 ms on Twitter and 240 000 ms otherwise. When it
     * fires with a pending scan and no newer arming, it reports a timeout and clears the stored
     * success flags. If the finish animation has not started, it refreshes the list, plays the
     * finish and sets mIsAnimForceStop so a late result is ignored.
     */
    private fun readyForNotResponding() {
        Logger2.debug("PrivacyResultFragment", "ready for not responding")
        this.mLastTimeReadyForOutdate = System.currentTimeMillis()
        val delday = if (this.presenter.isTwitter()) 100000L else 240000L
        this.mHandler.postDelayed({
            if (this.mIsStillCountDown) {
                Logger2.debug("PrivacyResultFragment", "not responding for too long")
                // Only acts when a full delay has passed since the latest arming, so a restart
                // cancels the effect of every earlier watchdog still queued.
                if (System.currentTimeMillis() - this.mLastTimeReadyForOutdate >= delday) {
                    val message =
                        if (this.presenter.pageType == 0) "Facebook Scanner Time Out" else "Twitter Scanner Time Out"
                    FireBaseTracker.trackNonFetalException(Exception(message))
                    FireBaseTracker.getInstance(this.context).trackSNSException(
                        if (this.presenter.pageType == 0) "Ev_Facebook_Timeout" else "Ev_Twitter_Timeout"
                    )
                    Logger2.debug("PrivacyResultFragment", "not responding time is enough")
                    if (this.presenter.isFacebook()) {
                        SocialPrivacyKV.setFacebookScanSuccess(false)
                        SocialPrivacyKV.setFacebookConfigSuccess(false)
                    } else {
                        SocialPrivacyKV.setTwitterScanSuccess(false)
                        SocialPrivacyKV.setTwitterConfigSuccess(false)
                    }
                    if (!this.mIsAnimStoping) {
                        Logger2.debug("PrivacyResultFragment", "finish anim")
                        this.notifyAdapter()
                        this.animCheckFinish(this.presenter.riskList.size)
                        this.mIsAnimForceStop = true
                    }
                }
            } else {
                Logger2.debug("PrivacyResultFragment", "not responding count down is cancelled")
            }
        }, delday)
    }

    /**
     * Does nothing when the presenter failed to parse the result. Otherwise the presenter's
     * background step runs off the main thread, and the result list is applied on the main thread,
     * which then refreshes the list, waits for the header and plays the finish.
     */
    private fun reloadView(isCallbackFromJs: Boolean) {
        if (!this.presenter.parsePrivacyFail) {
            Logger2.info("reloadView...")
            object : AsyncTask<Any, Any, Any>() {
                override fun doInBackground(vararg params: Any?): Any {
                    return this@PrivacyResultFragment.presenter.asyncBackgroundLogic()
                }

                override fun onPostExecute(result: Any?) {
                    try {
                        @Suppress("UNCHECKED_CAST")
                        val tmpList = result as? ArrayList<ScanItem>
                        if (tmpList != null) {
                            if (isCallbackFromJs) {
                                this@PrivacyResultFragment.logSnpEvents(tmpList)
                            }
                            presenter.asyncUIThreadLogic(tmpList, this@PrivacyResultFragment.mActivity)
                            this@PrivacyResultFragment.notifyAdapter()
                            animReloadViewFinish()
                            // The tab dot is shown exactly when risks remain after the presenter's
                            // update.
                            updateTabDot(!presenter.riskList.isEmpty())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }.execute()
        }
    }

    internal fun setupUI(status: Int, riskCount: Int) {
        if (this.isRunning) {
            if (status == 2) {
                this.binding!!.rescanButton.setImageResource(R.drawable.trend_micro_sps_fb_rescan_btn)
                this.binding!!.statusText.setText(R.string.scan_done_attention)
                adjustTvStateSize(1, 30)
                this.binding!!.logoutButton.visibility = View.GONE
            } else if (status == 3) {
                this.binding!!.rescanButton.rotation = 0.0f
                this.binding!!.rescanButton.setImageResource(R.drawable.trend_micro_sps_fb_rescan_hl_btn)
                this.binding!!.shieldIcon.setImageResource(R.drawable.trend_micro_sps_fb_risky_ok)
                this.binding!!.statusText.setText(R.string.scan_default_attention)
                adjustTvStateSize(2, 60)
                this.binding!!.concernNumText.setTextColor(this.resources.getColor(R.color.colorResultRed))
                generatePrivacyNumText(riskCount)
                this.binding!!.logoutButton.visibility = View.VISIBLE
            } else if (status == 4) {
                this.binding!!.rescanButton.setImageResource(R.drawable.trend_micro_sps_fb_rescan_btn)
                this.binding!!.statusText.setText(R.string.scanning)
                adjustTvStateSize(1, 30)
                this.binding!!.logoutButton.visibility = View.GONE
            } else if (status == 5) {
                this.binding!!.rescanButton.rotation = 0.0f
                this.binding!!.rescanButton.setImageResource(R.drawable.trend_micro_sps_fb_rescan_hl)
                this.binding!!.shieldIcon.setImageResource(R.drawable.trend_micro_sps_fb_risky)
                this.binding!!.concernNumText.setTextColor(this.resources.getColor(R.color.colorResultYellow))
                this.binding!!.statusText.setText(R.string.scan_default_attention_risky)
                adjustTvStateSize(2, 60)
                generatePrivacyNumText(riskCount)
                this.binding!!.logoutButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Sets the status text to the given height in dp and to 120 dp wide for one line or 75 dp wide
     * for two. Another line count keeps the current width. Only RelativeLayout params are resized,
     * but the line count is applied in every case.
     */
    private fun adjustTvStateSize(maxLine: Int, height: Int) {
        if (this.isRunning) {
            val pixelHeight = AppUtils.dpToPx(this.mActivity, height.toFloat())
            val pixelWidth1 = AppUtils.dpToPx(this.mActivity, 120.0f)
            val pixelWidth2 = AppUtils.dpToPx(this.mActivity, 75.0f)
            val params = binding!!.statusText.layoutParams
            if (params is RelativeLayout.LayoutParams) {
                val lp: RelativeLayout.LayoutParams = params
                lp.height = pixelHeight
                when (maxLine) {
                    1 -> {
                        lp.width = pixelWidth1
                    }
                    2 -> {
                        lp.width = pixelWidth2
                    }
                }

                binding!!.statusText.layoutParams = params
            }
            binding!!.statusText.maxLines = maxLine
            binding!!.statusText.setLines(maxLine)

        }
    }

    /**
     * Asks the presenter for the list of fixable concerns and does nothing when it is null or
     * empty. The dialog variant is 0 for Facebook and 2 otherwise. Confirming plays the rescan
     * animation with privacyConcernCount and runs fixAll; cancelling does nothing.
     */
    private fun showImproveAllDialog() {
        if (this.context != null) {
            val concerns = this.presenter.generateConcernFixList()
            if (concerns != null && !concerns.isEmpty()) {
                if (this.presenter.isFacebook()) {
                    val dialog = CustomAlertDialog(this.mActivity, 0, concerns)
                    dialog.setOnDialogClickListener(object : CustomAlertDialog.OnDialogClickListener {
                        override fun onConfirm() {
                            this@PrivacyResultFragment.animRescan(this@PrivacyResultFragment.presenter.privacyConcernCount)
                            this@PrivacyResultFragment.fixAll("")
                        }

                        override fun onCancel() {
                        }
                    })
                    dialog.showCustom()
                } else {
                    val dialog = CustomAlertDialog(this.mActivity, 2, concerns)
                    if (!concerns.isEmpty()) {
                        dialog.setOnDialogClickListener(object : CustomAlertDialog.OnDialogClickListener {
                            override fun onConfirm() {
                                this@PrivacyResultFragment.animRescan(this@PrivacyResultFragment.presenter.privacyConcernCount)
                                this@PrivacyResultFragment.fixAll("")
                            }

                            override fun onCancel() {
                            }
                        })
                        dialog.showCustom()
                    }
                }
            }
        }
    }

    /**
     * Creates one non-cancelable, indeterminate progress dialog on first use and afterwards only
     * replaces its message. Any exception while creating or showing it is swallowed.
     */
    private fun showUpdatedDialog(message: String?) {
        try {
            if (this.mUpdatedDialog == null) {
                val dialog = object : ProgressDialog(this.mActivity) {
                    public override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
                        // 4 is KeyEvent.KEYCODE_BACK. Back closes the dialog, marks the sign-out
                        // cancelled, clears the login info and returns to the platform's login
                        // screen.
                        if (keyCode == 4) {
                            Logger2.info("mUpdatedDialog onKeyDown KEYCODE_BACK")
                            this.dismiss()
                            this@PrivacyResultFragment.mCancel = true
                            this@PrivacyResultFragment.clearLoginInfo()
                            if (this@PrivacyResultFragment.presenter.isFacebook()) {
                                val manager = this@PrivacyResultFragment.getFragmentManager()
                                FragmentCacheHelper.backToLogin(manager, 0, 0)
                            } else {
                                val manager = this@PrivacyResultFragment.getFragmentManager()
                                FragmentCacheHelper.backToLogin(manager, 1, 4)
                            }
                        }
                        return super.onKeyDown(keyCode, event)
                    }
                }
                this.mUpdatedDialog = dialog
                dialog.setTitle("")

                this.mUpdatedDialog?.setMessage(message)

                this.mUpdatedDialog?.isIndeterminate = true

                this.mUpdatedDialog?.setCancelable(false)

                this.mUpdatedDialog?.show()
            } else {
                this.mUpdatedDialog?.setMessage(message)

                this.mUpdatedDialog?.show()
            }

            // Reset after every show, so a back press during an earlier sign-out does not block
            // the next one.
            this.mCancel = false
        } catch (e: Exception) {
        }

    }

    /**
     * Stores 3 as the platform's last operation and clears both success flags; syncScanState
     * stores 2 and syncLogoutState stores 4 in the same way.
     */
    private fun syncConfigState() {
        if (this.presenter.isFacebook()) {
            SocialPrivacyKV.setFacebookLastOperation(3)
            SocialPrivacyKV.setFacebookScanSuccess(false)
            SocialPrivacyKV.setFacebookConfigSuccess(false)
        } else {
            SocialPrivacyKV.setTwitterLastOperation(3)
            SocialPrivacyKV.setTwitterScanSuccess(false)
            SocialPrivacyKV.setTwitterConfigSuccess(false)
        }
    }

    private fun syncLogoutState() {
        if (this.presenter.isFacebook()) {
            SocialPrivacyKV.setFacebookLastOperation(4)
            SocialPrivacyKV.setFacebookScanSuccess(false)
            SocialPrivacyKV.setFacebookConfigSuccess(false)
            return
        }
        SocialPrivacyKV.setTwitterLastOperation(4)
        SocialPrivacyKV.setTwitterScanSuccess(false)
        SocialPrivacyKV.setTwitterConfigSuccess(false)
    }

    private fun syncScanState() {
        if (this.presenter.isFacebook()) {
            SocialPrivacyKV.setFacebookLastOperation(2)
            SocialPrivacyKV.setFacebookScanSuccess(false)
            SocialPrivacyKV.setFacebookConfigSuccess(false)
            return
        }
        SocialPrivacyKV.setTwitterLastOperation(2)
        SocialPrivacyKV.setTwitterScanSuccess(false)
        SocialPrivacyKV.setTwitterConfigSuccess(false)
    }

    /**
     * Shows or hides the tab dot for this page type, but only when the host activity is
     * PrivacyScannerMainEntry.
     */
    private fun updateTabDot(isShow: Boolean) {
        if (this.activity != null && this.activity is PrivacyScannerMainEntry) {
            (this.activity as PrivacyScannerMainEntry).showTabDot(this.presenter.pageType, isShow)
        }
    }

    /**
     * Returns false when there is no active network and true only when it reports connected.
     */
    fun checkNetworkStatus(): Boolean {
        val connectivityManager =
            this.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.activeNetworkInfo
        return if (info != null && info.isConnected) {
            true
        } else {
            false
        }
    }

    /**
     * Safe to call before the adapter exists; nothing happens while mAdapter is null.
     */
    fun notifyAdapter() {
        this.mAdapter?.notifyDataSetChanged()
    }

    /**
     * Does nothing while the activity is finishing, the view is gone or another error dialog is
     * up. With memory true it shows a modal dialog whose OK button plays the finish animation
     * unless it already started. With memory false no dialog appears: the flag is cleared at once
     * and the same finish runs after 3 seconds.
     */
    fun showErrorDialog(memory: Boolean) {
        if (!this.mActivity.isFinishing && this.isRunning && !this.errorDialogVisible) {
            this.errorDialogVisible = true
            try {
                if (memory) {
                    val builder = DialogBuilder(this.mActivity)
                    builder.canceledOnTouchOutside = false
                    builder.title = getString(R.string.error_title_memory)
                    builder.message = getString(R.string.error_content_memory)
                    builder.negativeText = getString(R.string.scan_dialog_ok)
                    builder.negativeListener = DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        this.errorDialogVisible = false
                        if (!this.mIsAnimStoping) {
                            this.notifyAdapter()
                            this.animCheckFinish(this.presenter.riskList.size)
                        }
                    }
                    builder.show2()
                } else {
                    this.errorDialogVisible = false
                    this.mHandler.postDelayed({
                        if (!this.mIsAnimStoping) {
                            this.notifyAdapter()
                            this.animCheckFinish(this.presenter.riskList.size)
                        }
                    }, 3000)
                }
            } catch (e: Exception) {
                this.errorDialogVisible = false
                Logger2.debug("PrivacyResultFragment", "show error dialog exception")
                e.printStackTrace()
            }

        }
    }

    /**
     * Same guards as showErrorDialog; OK plays the finish animation unless it already started,
     * then dismisses the dialog and clears the flag.
     */
    fun showNetworkErrorDialog() {
        if (!this.mActivity.isFinishing && this.isRunning && !this.errorDialogVisible) {
            this.errorDialogVisible = true
            try {
                val builder = DialogBuilder(this.mActivity)
                builder.canceledOnTouchOutside = false
                builder.title = getString(R.string.network_dialog_title)
                builder.message = getString(R.string.network_dialog_content)
                builder.negativeText = getString(R.string.scan_dialog_ok)
                builder.negativeListener = DialogInterface.OnClickListener { dialog, _ ->
                    if (!this.mIsAnimStoping) {
                        this.notifyAdapter()
                        this.animCheckFinish(this.presenter.riskList.size)
                    }
                    dialog.dismiss()
                    this.errorDialogVisible = false
                }
                builder.show2()
            } catch (e: Exception) {
                this.errorDialogVisible = false
                Logger2.debug("PrivacyResultFragment", "show network dialog exception")
                e.printStackTrace()
            }

        }
    }

    fun trackNonFatalEvent(msg: String) {
        FireBaseTracker.trackNonFetalException(Exception(msg))
    }

    /**
     * For either platform, waits one second, then re-arms the watchdog and starts a fresh scan.
     */
    fun updateFinish() {
        if (this.presenter.isTwitter()) {
            this.mHandler.postDelayed({
                this.readyForNotResponding()
                this.initScan()
            }, 1000)
        } else {
            this.mHandler.postDelayed({
                this.readyForNotResponding()
                this.initScan()
            }, 1000)
        }
    }

    /**
     * Slide distance = header top + 6 dp. For example, a top of 180 px at density 3 gives 180 + 18
     * = 198 px: up animates 0 → -198 and down animates -198 → 0, each over 500 ms. Both animators
     * are rebuilt on each call, so later clones use the newest distance.
     */
    private fun calculateFragHeight() {
        if (this.context != null && this.context?.resources != null) {
            mTransDis =
                this.binding!!.headerLayout.top.toFloat() + AppUtils.dpToPxFloat(this.context, 6.0f)
            this.mTransUpAnim = ObjectAnimator()
            this.mTransUpAnim.setPropertyName("translationY")
            this.mTransUpAnim.setFloatValues(0.0f, -mTransDis)
            this.mTransUpAnim.duration = 500
            this.mTransDownAnim = ObjectAnimator()
            this.mTransDownAnim.setPropertyName("translationY")
            this.mTransDownAnim.setFloatValues(-mTransDis, 0.0f)
            this.mTransDownAnim.duration = 500
        }
    }

    /**
     * Reports the screen name for analytics by page type (0 is reported as the Facebook screen);
     * failures are only printed.
     */
    override fun onResume() {
        super.onResume()

        try {
            if (presenter.pageType == 0) {
                FireBaseTracker.getInstance(this.activity).trackActivityStart(
                    this.activity,
                    "FacebookResultScreen"
                )
            } else {
                FireBaseTracker.getInstance(this.activity).trackActivityStart(this.activity, "TwitterResultScreen")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs before onCreateView, so the presenter, controller, handler and activity exist when the
     * view is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.presenter = PrivacyResultPresenter(WeakReference(this))
        this.animController = PrivacyResultAnimController()
        mHandler = MyHandler(this)
        mActivity = activity as FragmentActivity
    }

    /**
     * Clears isRunning first so callbacks still in flight return early. It removes every queued
     * message and runnable (watchdog, delayed finishes, logout timeouts), detaches animation
     * listeners, drops the binding and controller, and lets the presenter release its data.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        this.isRunning = false
        this.mHandler.removeCallbacksAndMessages(null)
        this.animController?.removeAllListeners()
        this.binding = null
        this.animController = null
        this.presenter.destroyData()
    }

    companion object {
        const val TAG =
            "PrivacyResultFragment"

        /**
         * Packs the arguments that initView reads ("page_type") and initData reads ("scan",
         * "jump_to_result").
         */
        @JvmStatic
        fun newInstance(pageType: Int, privacyCache: String, jumpToResult: Boolean): PrivacyResultFragment {
            return PrivacyResultFragment().apply {
                arguments = Bundle().apply {
                    putInt("page_type", pageType)
                    putString("scan", privacyCache)
                    putBoolean("jump_to_result", jumpToResult)
                }
            }
        }
    }

}
