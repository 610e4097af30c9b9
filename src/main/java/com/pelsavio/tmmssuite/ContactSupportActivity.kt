/*
 * Builds a contact-support screen from an inflated layout and decides which support sections show,
 * using stored preferences, a callback, session status and a feature check. onCreate binds the
 * views, sets the first visibility, gives each link a shared click listener class with its own
 * index from 0 to 3, and registers with the default EventBus. refreshContent then rewrites the
 * title section and may show the chat section. It runs on every onResume and on every
 * MessageEvent, and onDestroy unregisters from the bus.
 */
package com.pelsavio.tmmssuite


import com.pelsavio.tmmspersonal.R
import landedor.LandeDorHelper
import landedor.LandeDorUtil
import landedor.MessageEvent
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pelsavio.tmmssuite.service.PreferenceHelper
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackedActivity
import app.log.AppGlobals
import databinding.ActivityContactSupportBinding
import app.guard.SecurityHelper
import app.background.ContactSupportClickListener
import app.nss.NssStatus
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.prefs.PrefsHolder
import app.util.VerticalImageSpan
import viewutil.ViewLookup

class ContactSupportActivity : TrackedActivity() {
    companion object {
        /**
         * Fallback for the message-count preference read in refreshContent, so a missing key
         * counts as zero messages and takes the else branch there.
         */
        const val defaultValue = 0
        private val fullVersion = LandeDorUtil.fullVersion
    }

    /**
     * Assigned in onCreate before anything reads it; calling refreshContent earlier would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityContactSupportBinding

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated with no parent and not attached, so the view gets no parent layout params until
        // setContentView adds it.
        val view = layoutInflater.inflate(R.layout.activity_contact_support, null, false)

        // Looks up a view of the layout, failing with its resource name when it is missing
        fun <T : View> findRequiredView(id: Int): T {
            @Suppress("UNCHECKED_CAST")
            return ViewLookup.findView(id, view) as T?
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }

        val landeDorLink = findRequiredView<TextView>(R.id.landedor_link)
        val landeDorDesc = findRequiredView<TextView>(R.id.landedor_desc)
        val landeDorLayout = findRequiredView<LinearLayout>(R.id.landedor_layout)
        val titleView = findRequiredView<TextView>(R.id.landedor_title)
        val chatLink = findRequiredView<TextView>(R.id.chat_link)
        // Lookups whose result is discarded still throw if the view is absent, so the layout must
        // contain these views too.
        findRequiredView<TextView>(R.id.chat_desc)
        val chatLayout = findRequiredView<LinearLayout>(R.id.chat_layout)
        findRequiredView<TextView>(R.id.chat_title)
        val helpLink = findRequiredView<TextView>(R.id.help_link)
        val lineDesc = findRequiredView<TextView>(R.id.line_desc)
        val messengerLayout = findRequiredView<LinearLayout>(R.id.messenger_layout)
        findRequiredView<TextView>(R.id.help_title)
        val lineLink = findRequiredView<TextView>(R.id.line_link)
        val messengerDesc = findRequiredView<TextView>(R.id.messenger_desc)
        val lineLayout = findRequiredView<LinearLayout>(R.id.line_layout)
        findRequiredView<TextView>(R.id.line_title)

        // Throws ClassCastException if the layout's root is not a LinearLayout.
        val root = view as LinearLayout
        // Arguments are positional, so their order must match the binding constructor exactly.
        binding = ActivityContactSupportBinding(
            root, landeDorLink, landeDorDesc, landeDorLayout, titleView,
            chatLink, chatLayout, helpLink, lineDesc, messengerLayout,
            lineLink, messengerDesc, lineLayout
        )
        setContentView(root)

        LandeDorHelper.refreshAccountInfo()

        // The LandeDor section's visibility is written up to three times in order: from this
        // preference, by the checkEntryShow callback whenever it runs, and by the session check.
        // Each write replaces the one before.
        if (PrefsHolder.prefs.getBoolean("air_suppport_entry_show", false) && !NssStatus.isNss()) {
            binding.landeDorLayout.visibility = View.VISIBLE
        } else {
            binding.landeDorLayout.visibility = View.GONE
        }

        // The callback sets visibility in both cases, so whenever it runs it overrides whatever
        // the earlier checks chose.
        LandeDorUtil.checkEntryShow { entryShow ->
            if (entryShow) {
                binding.landeDorLayout.visibility = View.VISIBLE
            } else {
                binding.landeDorLayout.visibility = View.GONE
            }
        }
        FireBaseTracker.getInstance(AppGlobals.appContext).trackLandedorEntryShow("ContactSupport")

        // This check can only show the section, never hide it; a sessionStatus of 1 forces it
        // visible even if the preference check hid it.
        if (LandeDorHelper.sessionStatus > 0) {
            binding.landeDorLayout.visibility = View.VISIBLE
        }
        binding.landeDorLink.setOnClickListener(ContactSupportClickListener(this,0))

        // The URL fills the format placeholder in the resource string, and the resulting anchor
        // only responds to taps once LinkMovementMethod is set below.
        binding.landeDorDesc.text = Html.fromHtml(String.format(resources.getString(R.string.landedor_desc), SecurityHelper.buildMoreDetailUrl(this, "Full", "LandeDor")))
        // Starts hidden; only refreshContent makes it visible again, when the message count is not
        // positive.
        binding.chatLayout.visibility = View.GONE

        // The messenger section is hidden in both branches, so only the line section's visibility
        // differs. Each branch fills just one description, either lineDesc or messengerDesc.
        if (SecurityHelper.isCesspEnabled()) {
            binding.lineDesc.text = Html.fromHtml(String.format(getString(R.string.line_desc), SecurityHelper.buildMoreDetailUrl(this, "Full", "ChatSupport")))
            binding.lineLayout.visibility = View.GONE
            binding.messengerLayout.visibility = View.GONE
        } else {
            binding.messengerDesc.text = Html.fromHtml(String.format(getString(R.string.messenger_desc), SecurityHelper.buildMoreDetailUrl(this, "Full", "ChatSupport")))
            binding.lineLayout.visibility = View.VISIBLE
            binding.messengerLayout.visibility = View.GONE
        }
        binding.chatLink.setOnClickListener(ContactSupportClickListener(this,1))
        binding.lineLink.setOnClickListener(ContactSupportClickListener(this,2))
        binding.helpLink.setOnClickListener(ContactSupportClickListener(this,3))

        binding.landeDorDesc.movementMethod = LinkMovementMethod.getInstance()
        binding.messengerDesc.movementMethod = LinkMovementMethod.getInstance()
        binding.lineDesc.movementMethod = LinkMovementMethod.getInstance()

        // Registered last, after binding exists, so an event that refreshes the content never
        // finds it unset.
        EventBus.getDefault().register(this)
    }

    /**
     * A positive message count puts an icon on the title. Otherwise the plain title is set, the
     * chat section is shown, and without the premium service the title, description and link
     * switch to upgrade text. The positive branch resets none of this, so after a count of 0 and
     * then 2, the chat section and any upgrade text stay as they were.
     */
    fun refreshContent() {
        if (PrefsHolder.prefs.getInt("air_suppport_message", defaultValue) > 0) {
            val spanBuilder = SpannableStringBuilder()
            val titleStr = resources.getString(R.string.landedor_title)
            val keyString = "$titleStr *"
            spanBuilder.append(keyString)
            // The span covers only the trailing asterisk, so the icon replaces it. For a title of
            // "LandeDor", the text "LandeDor *" is 12 characters long and the span covers
            // index 11 to 12.
            val spanStringStart = spanBuilder.length
            // The trailing asterisk is covered by the LandeDor icon
            val drawable = resources.getDrawable(R.drawable.air_support_entrance)
            // A drawable's bounds start empty, and the span draws it inside those bounds, so
            // without this the icon would not appear.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            val span = VerticalImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
            // With an exclusive-exclusive span, text inserted at either edge of the asterisk stays
            // outside the icon.
            spanBuilder.setSpan(
                span,
                spanStringStart - 1,
                spanStringStart,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.titleView.text = spanBuilder
        } else {
            binding.titleView.text = resources.getString(R.string.landedor_title)
            binding.chatLayout.visibility = View.VISIBLE

            // Overrides the title set just above, so users without the premium service see the
            // upgrade tip instead.
            if (!PreferenceHelper.getInstance(AppGlobals.appContext).isHaveLDPPremiumService()) {
                binding.titleView.text = resources.getString(R.string.message_center_premium_upgrade_tip)
                binding.landeDorDesc.text = resources.getString(R.string.contact_support_premium_upgrade_desp)
                binding.landeDorLink.text = resources.getString(R.string.learn_more)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refreshContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops the bus from keeping a reference to the destroyed activity and from
        // delivering events to it.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread so refreshContent can touch views; the event's content is
     * ignored and every event triggers a full refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        refreshContent()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When request 3010 returns, the message count resets to 0 and the LandeDor telemetry is
        // closed.
        if (requestCode == 3010) {
            PrefsHolder.setMessageCount(0)
            TelemetryCollectionManager.closeLandeDor()
        }
    }
}
