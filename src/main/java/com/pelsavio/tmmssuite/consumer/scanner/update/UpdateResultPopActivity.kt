/*
 * Shows the outcome of a pattern update as a popup without a title bar. It inflates a layout and
 * looks up three required child views; if any one is missing it throws a NullPointerException
 * naming that view. The intent extra "update_result_code" (0 when absent), together with current
 * connectivity, decides whether the support link is shown and which topic code its URL gets.
 * TypefaceCompatUtil.getUpdateMessage supplies the text, and the button's clicks go through a
 * DebouncedClickListener wrapping ClickAction with code 9.
 */
package com.pelsavio.tmmssuite.consumer.scanner.update

import app.tutorial.ViewFinder

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import app.guide.listener.DebouncedClickListener
import app.util.AppUtils
import com.pelsavio.tmmssuite.consumer.main.ui.ClickAction
import com.pelsavio.tmmssuite.ikb.SupportDetailLink
import com.pelsavio.tmmssuite.tracker.BaseActivity

import app.util3.TypefaceCompatUtil
import support.SupportUrlResolver

class UpdateResultPopActivity : BaseActivity() {
    @JvmField
    val lock = Any()

    companion object {
        const val DEFAULT_UPDATE_RESULT: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        var hideSupportLink = true
        // Android only accepts window features before content is set, so this call has to come
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE) //Remove title bar
        super.onCreate(savedInstanceState)
        val view = this.layoutInflater.inflate(2131558921, null, false)
        // Holds the ID of the view being looked up at each step, so the failure path at the bottom
        // can name exactly the lookup that returned null.
        var i = 2131362089
        val btn_good_bye = ViewFinder.findChild(2131362089, view) as Button?
        if (btn_good_bye != null) {
            i = 2131362545
            val ikbExistFeedback =
                ViewFinder.findChild(2131362545, view) as SupportDetailLink?
            if (ikbExistFeedback != null) {
                i = 2131364299
                val tv_update_result = ViewFinder.findChild(2131364299, view) as TextView?
                if (tv_update_result != null) {
                    // The root of the inflated layout must be a LinearLayout, otherwise this cast
                    // throws ClassCastException.
                    val linearLayout = view as LinearLayout
                    this.setContentView(linearLayout)
                    AppUtils.setupActivity(this)
                    val resultCode = this.intent.getIntExtra(
                        "update_result_code",
                        DEFAULT_UPDATE_RESULT,
                    )
                    val activeNetworkInfo: NetworkInfo? = (
                        applicationContext.applicationContext
                            .getSystemService("connectivity") as ConnectivityManager
                        ).activeNetworkInfo
                    // Missing network info counts as not connected.
                    val isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected
                    // the support link is only shown for results the user may need help with
                    if (resultCode != 10 && resultCode != 20 && resultCode != 21 &&
                        (resultCode != 30 || isConnected)
                    ) {
                        // Traced through the condition: 10, 20 and 21 keep the link hidden, 30
                        // shows it only while connected, and any other code, such as 27 or the
                        // default 0, shows it.
                        hideSupportLink = false
                    }
                    ikbExistFeedback.setHide(hideSupportLink)
                    if (!hideSupportLink) {
                        val supportUrl = SupportUrlResolver.getSupportUrl(
                            this,
                            "PatternUpdate",
                            when (resultCode) {
                                // Topic code by result: 30 gives PaU5, 27 gives PaU6, and any
                                // unlisted code, such as 0, gives PaU3.
                                10 -> ""
                                21 -> "PaU4"
                                30 -> "PaU5"
                                27 -> "PaU6"
                                else -> "PaU3"
                            },
                        )
                        ikbExistFeedback.setSupportURL(supportUrl)
                    }
                    val resultText = TypefaceCompatUtil.getUpdateMessage(resultCode, this)
                    tv_update_result.setText(resultText)
                    btn_good_bye.setOnClickListener(
                        DebouncedClickListener(ClickAction(this, 9)),
                    )
                    return
                }
            }
        }
        // Reached only after a null lookup, when i holds that view's ID; the ID is turned into its
        // resource name for the message.
        val missingId = view.resources.getResourceName(i)
        throw NullPointerException("Missing required view with ID: $missingId")
    }
}
