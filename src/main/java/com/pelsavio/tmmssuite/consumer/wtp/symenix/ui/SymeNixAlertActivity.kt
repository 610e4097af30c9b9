/*
 * Shows a full-window, dialog-style alert listing fraud buster messages delivered through intent
 * extras, with mark, dismiss and block buttons. onCreate inflates and checks the layout, copies
 * the views into a PermissionsBinding, pads the window by a share of screen width and fills a
 * RecyclerView from the fraud_buster_alert_msg extra, finishing when no message or no intent is
 * present. Later intents delivered to the running activity append their message to the same
 * adapter list instead of opening a new screen. senderId is refreshed from each intent and kept in
 * a public field.
 */
package com.pelsavio.tmmssuite.consumer.wtp.symenix.ui

import com.pelsavio.tmmspersonal.R

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import symenix.ui.SymeNixAlertClickListener
import app.guide.listener.DebouncedClickListener
import app.log.Logger2
import app.manager.holder.PermissionsBinding
import app.report.list2.MessageItem
import app.report.list2.MessageListAdapter
import app.report.listener.ActivityMessageHandler
import app.tutorial.ViewFinder
import app.util.AppUtils
import com.pelsavio.tmmssuite.tracker.BaseActivity

class SymeNixAlertActivity : BaseActivity() {
    /**
     * Filled by hand in onCreate; its view fields are read back with casts, so each is assigned
     * before any of them is used.
     */
    lateinit var binding: PermissionsBinding
    private lateinit var mHandler: ActivityMessageHandler
    /**
     * Built in onCreate from at most one message; later messages go into the adapter's own list,
     * not this one.
     */
    private var messages: ArrayList<String>? = null
    var adapter: MessageListAdapter? = null
    var senderId: String? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before setContentView; it removes the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(2131558452, null, false)
        // Local helper that builds the exception for a view id missing from the inflated layout,
        // naming the id's resource.
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        val imageView = ViewFinder.findChildViewById(2131362558, view) as ImageView?
            ?: throw missingView(2131362558)
        ViewFinder.findChildViewById(2131362922, view) as LinearLayout? ?: throw missingView(2131362922)
        val linearLayout = ViewFinder.findChildViewById(2131362988, view) as LinearLayout?
            ?: throw missingView(2131362988)
        ViewFinder.findChildViewById(2131363021, view) as LinearLayout? ?: throw missingView(2131363021)
        val messageList = ViewFinder.findChildViewById(2131363403, view) as RecyclerView?
            ?: throw missingView(2131363403)
        val tvMark = ViewFinder.findChildViewById(2131363965, view) as TextView?
            ?: throw missingView(2131363965)
        val textView = ViewFinder.findChildViewById(2131363978, view) as TextView?
            ?: throw missingView(2131363978)
        val appCompatTextView = ViewFinder.findChildViewById(2131364102, view) as AppCompatTextView?
            ?: throw missingView(2131364102)
        val tvBlock = ViewFinder.findChildViewById(2131364176, view) as TextView?
            ?: throw missingView(2131364176)
        val tvDismiss = ViewFinder.findChildViewById(2131364177, view) as AppCompatTextView?
            ?: throw missingView(2131364177)
        binding = PermissionsBinding()
        binding.imageView = imageView
        binding.linearLayout = linearLayout
        binding.messageList = messageList
        binding.tvMark = tvMark
        binding.textView = textView
        binding.appCompatTextView = appCompatTextView
        binding.tvBlock = tvBlock
        binding.tvDismiss = tvDismiss
        setContentView(view as RelativeLayout)
        val paddingFactor = 0.1
        // Padding is half of ten percent of screen width on each side; for example a
        // 1080-pixel-wide screen gives 1080 * 0.1 / 2 = 54 pixels around the decor view.
        val dialogMargin = (AppUtils.getScreenWidth(this) * paddingFactor / 2).toInt()

        val windowRef = window
        val decorView = windowRef.decorView
        val attr = windowRef.attributes

        // The window is stretched to match parent both ways and the decor padding then insets the
        // content, so the alert sits with an equal margin on every side.
        attr!!.width = LinearLayout.LayoutParams.MATCH_PARENT
        attr.height = LinearLayout.LayoutParams.MATCH_PARENT

        decorView.setPadding(dialogMargin, dialogMargin, dialogMargin, dialogMargin)
        // Reassigning the attributes is what applies the changed size to the window.
        windowRef.attributes = attr

        val recycleLayout = LinearLayoutManager(this)
        (binding.messageList as RecyclerView).layoutManager = recycleLayout

        // The dismiss label is underlined across its full length.
        val spannable = SpannableString(resources.getString(R.string.dismiss))
        spannable.setSpan(UnderlineSpan(), 0, spannable.length, 0)
        (binding.tvDismiss as AppCompatTextView).text = spannable
        (binding.tvDismiss as AppCompatTextView).setTextColor(resources.getColor(R.color.colorAccent))

        mHandler = ActivityMessageHandler(this)
        // With no intent the activity logs and finishes.
        if (intent != null) {
            try {
                val data = intent.extras
                // Missing extras give null and an absent key gives an empty string; either way the
                // list stays empty and the activity finishes.
                val mgs = data?.getString("fraud_buster_alert_msg", "")
                senderId = data?.getString("fraud_buster_alert_sender_id", "")

                messages = ArrayList<String>()
                if (mgs != null && mgs.isNotEmpty()) {
                    messages!!.add(mgs)
                }

                if (messages == null || messages!!.isEmpty()) {
                    // finish() does not stop execution here, so the button listeners below are
                    // still set before the activity closes.
                    finish()
                } else {
                    // The adapter is created only when none exists, and its list is a new
                    // ArrayList of MessageItem mapped from messages, separate from messages
                    // itself.
                    if (adapter == null) {
                        adapter = MessageListAdapter(
                            this,
                            mHandler,
                            messages?.takeIf { it.isNotEmpty() }?.mapTo(ArrayList()) { MessageItem(it) }
                        )
                    }
                    (binding.messageList as RecyclerView).adapter = adapter
                    adapter?.notifyDataSetChanged()
                }

            } catch (ex: Exception) {
                // Any exception while reading extras or building the list logs and closes the
                // alert.
                ex.printStackTrace()
                Logger2.error("SymeNixAlertActivity", "parse data failed, finish!")
                finish()
            }
        } else {
            Logger2.error("SymeNixAlertActivity", "No intent for fraud buster alert, finish!")
            finish()
        }

        // Button callback
        (binding.tvMark as TextView).setOnClickListener(
            DebouncedClickListener(
                SymeNixAlertClickListener(this, 0)
            )
        )

        (binding.tvDismiss as AppCompatTextView).setOnClickListener(
            DebouncedClickListener(
                SymeNixAlertClickListener(this, 1)
            )
        )

        (binding.tvBlock as TextView).setOnClickListener(
            DebouncedClickListener(
                SymeNixAlertClickListener(this, 2)
            )
        )
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Unlike onCreate, a missing intent here only logs and leaves the current alert open.
        if (intent == null) {
            Logger2.error("SymeNixAlertActivity", "No intent for onNewIntent, return!")
            return
        }
        try {
            val data = intent.extras
            // No default is given, so an absent message key yields null and nothing is appended.
            val mgs = data?.getString("fraud_buster_alert_msg")
            senderId = data?.getString("fraud_buster_alert_sender_id", "")

            // A message arriving before any adapter exists is dropped; otherwise it is appended
            // through a reference to the adapter's messages property, skipped if that list is
            // null, and the whole list is redrawn.
            if (mgs != null && mgs.isNotEmpty() && adapter != null) {
                adapter?.let {
                    it::messages.get()?.add(
                        MessageItem(mgs)
                    )
                    adapter?.notifyDataSetChanged()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // A failure here is logged and the activity stays open.
            Logger2.error("SymeNixAlertActivity", "onNewIntent parse data failed, finish!")
        }
    }

    companion object {
        private const val initialFlag = 0
    }
}
