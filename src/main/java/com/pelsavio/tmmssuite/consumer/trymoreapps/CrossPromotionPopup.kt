/*
 * Shows a dialog-styled screen offering more apps and records the user's answer in the
 * CrossPromoState key-value store. Opening the screen marks the popup as shown before. The take
 * button opens CrossPromotionActivity tagged TMMS_popup. Take and skip both turn auto popups off.
 * Remind later defers the next auto popup until the deferral count reaches three, and after that
 * it turns auto popups off. Each click is reported to the tracker and closes the screen. onDestroy
 * also defers the next popup when the screen closes while auto popups are still on and the stored
 * time has passed.
 */
package com.pelsavio.tmmssuite.consumer.trymoreapps

import com.pelsavio.tmmspersonal.R

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import android.content.Intent
import com.pelsavio.tmmssuite.tracker.BaseActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import promo.CrossPromoState
import app.util.AppUtils

class CrossPromotionPopup : BaseActivity() {
    lateinit var tvTitle: TextView
    lateinit var tvTryMoreApps: TextView
    lateinit var tvNoThanks: TextView
    lateinit var tvRemindLater: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must run before any content is set, so the title bar is removed
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cross_promotion_popup_dialog)
        AppUtils.setupWindow(this)
        // This flag is written on every opening, before any button is pressed, so only displaying
        // the popup counts as having shown it.
        CrossPromoState.mmkv.putBoolean("cross_promote_ever_shown_before", true)
        tvTitle = findViewById(R.id.tv_title)
        tvTryMoreApps = findViewById(R.id.btn_take)
        tvNoThanks = findViewById(R.id.btn_skip)
        tvRemindLater = findViewById(R.id.btn_later)
        tvTitle.setText(R.string.cross_promo_popup_title_message)
        tvTryMoreApps.setText(2131888551)
        tvNoThanks.setText(R.string.cross_promo_popup_no_thanks)
        tvRemindLater.setText(R.string.cross_promo_popup_remind_later)
    }

    /**
     * The when applies each button's state change and yields the label sent to the tracker. Any
     * other view yields an empty label.
     */
    fun onClick(view: View) {
        val strClickState = when (view.id) {
            R.id.btn_take -> {
                startActivity(Intent(this, CrossPromotionActivity::class.java).putExtra("cross_promotion_source", "TMMS_popup"))
                CrossPromoState.mmkv.putBoolean("promote_popup_disable_auto_popup", true)
                "Try More Apps"
            }

            R.id.btn_skip -> {
                CrossPromoState.mmkv.putBoolean("promote_popup_disable_auto_popup", true)
                "No Thanks"
            }

            R.id.btn_later -> {
                // Below three deferrals, the count goes up by one and the next popup time moves
                // 172800000 ms ahead. At three, auto popups are disabled and the stored time is
                // reset to 0. For example, presses at counts 0, 1 and 2 store 1, 2 and 3, and the
                // next press takes the else branch.
                if (CrossPromoState.mmkv.getInt("promote_popup_remind_later_count", 0) < 3) {
                    var  count = CrossPromoState.mmkv.getInt("promote_popup_remind_later_count", 0)
                    if (count < 3) {
                        CrossPromoState.mmkv.putInt("promote_popup_remind_later_count", ++count)
                    }
                    // next auto popup in two days
                    CrossPromoState.mmkv.putLong("time_for_promote_auto_popup", System.currentTimeMillis() + 172800000L)
                }
                else {
                    CrossPromoState.mmkv.putBoolean("promote_popup_disable_auto_popup", true)
                    CrossPromoState.mmkv.putLong("time_for_promote_auto_popup", 0)
                }
                "Remind me later"
            }
            else -> {
                ""
            }
        }
        // Tracking runs after the state change for every view, so an unmatched view is reported
        // with the empty string.
        FireBaseTracker.getInstance(applicationContext).trackCrossPromoPopupBtnClick(strClickState)

        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After remind later below three deferrals, the stored time is in the future, so this
        // block is skipped. The block runs when the screen closes while auto popups are not
        // disabled and the stored time (0 if unset) has already passed. In that case it uses up
        // one deferral and schedules the next popup, the same way remind later does.
        if (!CrossPromoState.isAutoPopupDisabled() && CrossPromoState.mmkv.getLong("time_for_promote_auto_popup", 0) < System.currentTimeMillis()) {
            var count = CrossPromoState.mmkv.getInt("promote_popup_remind_later_count", 0)
            if (count < 3) {
                CrossPromoState.mmkv.putInt("promote_popup_remind_later_count", ++count)
            }
            // next auto popup in two days
            CrossPromoState.mmkv.putLong("time_for_promote_auto_popup", System.currentTimeMillis() + 172800000L)
        }
    }
}
