/*
 * Shows a hub screen of companion apps and features, where each row is shown or hidden by boolean
 * extras in the launching intent. onCreate inflates the layout and requires every listed child
 * view, wrapping them in a MainLayoutHolder. It then reads the extras once into fields, cancels
 * three notifications, records telemetry for the notification type, subscribes to HubEvent and
 * requests an access token. onResume runs after onCreate and again on every return to the screen;
 * it checks whether two packages are installed, derives showInstallPrompt and redraws every row
 * from those fields. The companion's openPlayStore opens a store page for a package and falls back
 * to an in-app web view.
 */
package com.pelsavio.tmmssuite.consumer.hub.ui

import com.pelsavio.tmmspersonal.R

import app.callbacks.ActionCallback
import app.callbacks.TaskRunnable

import app.coroutine.EventBus
import app.coroutine.EventBusHolder

import app.log.Logger2

import app.manager.holder.MainLayoutHolder

import hub.config.HubFeatureFlags
import hub.config.HubPackages

import app.tutorial.ViewFinder

import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.pelsavio.tmmssuite.CommonWebView
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.BaseActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

import app.crash2.AppAuthManager

import app.hub.HubActionLambda
import app.hub.HubClickListener

import app.browserhistory.MpaNetworkUtils

import events.HubEvent

import app.log.AppGlobals

/**
 * State is filled in two stages: onCreate sets binding and the intent flags, and onResume sets the
 * install flags and the prompt flag. Views are reached only through binding, which stays null
 * until onCreate assigns it, so every access uses a safe call.
 */
class HubMainEntry : BaseActivity() {
    /**
     * Null until onCreate has bound every required view; it is never set back to null here.
     */
    var binding: MainLayoutHolder? = null
    /**
     * Recomputed on each onResume; true only when the Wi-Fi package is absent, the PWM package is
     * present, and both show_pad and show_pwm were set.
     */
    var showInstallPrompt = false
    /**
     * Set on each onResume from getPackageInfo; false when the package is not found.
     */
    var isUsWifiProtectionInstalled = false
    var isPwmInstalled = false

    /**
     * Leaves valueFour hidden with the BN link text and colour. onResume calls it last and only
     * when showPwm is set, so these values override whatever the card blocks wrote to valueFour.
     */
    fun refreshViews() {
        binding?.valueFour?.visibility = View.VISIBLE
        binding?.valueFour?.visibility = View.GONE
        binding?.valueFour?.text = getText(R.string.hub_page_view4_bn)
        binding?.valueFour?.setTextColor(resources.getColor(R.color.hub_bn_link))
    }

    /**
     * Row switches copied from the launching intent in onCreate; a missing extra, or missing
     * extras bundle, gives false.
     */
    var showPwp = false
    var showPwm = false
    var showPad = false
    var showPremiumService = false
    /**
     * Identifies the notification that opened the screen, NO_TYPE when the extra is absent; only
     * 1, 2 and 3 trigger telemetry below.
     */
    var notificationType = NO_TYPE

    /**
     * The order matters here: the binding must exist before setContentView and before the post on
     * rowOne, and the extras must be read before the FireBase call that reports them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger2.log("hub", "HubKV.isIncludingIdp ${HubFeatureFlags.isIncludingIdp()}")
        Logger2.log("hub", "HubKV.PWM_PKG_JP ${HubPackages.pwmPackageJp}")
        // Records in the shared flag store that the hub was seen during this session.
        HubFeatureFlags.store.putBoolean("hub_seen_in_this_session", true)
        TelemetryCollectionManager.hubPageView()
        // Inflated without a parent, so this view is the root that is later cast to ScrollView and
        // passed to setContentView.
        val view = getLayoutInflater().inflate(R.layout.activity_hub_main, null, false)
        // Every child view is required; the id of the first one missing is reported.
        var id = R.id.btn_primary
        // A failed lookup makes return@bind leave the run block with null, and the elvis operator
        // after the block turns that into a NullPointerException. Because id is reassigned before
        // each lookup, it still holds the failing id when the message is built.
        val binding = run bind@{
            val firstButton = ViewFinder.find(id, view) as Button? ?: return@bind null
            id = R.id.tv_install_one
            val installTextOne = ViewFinder.find(id, view) as AppCompatTextView? ?: return@bind null
            id = R.id.tv_install_two
            val installTextTwo = ViewFinder.find(id, view) as AppCompatTextView? ?: return@bind null
            id = R.id.btn_secondary
            val secondButton = ViewFinder.find(id, view) as Button? ?: return@bind null
            id = R.id.iv_row_one
            // Checked for presence only; the result is not passed to the holder, and the same
            // holds for the other lookups whose value is not kept.
            ViewFinder.find(id, view) as ImageView? ?: return@bind null
            id = R.id.iv_row_two
            ViewFinder.find(id, view) as ImageView? ?: return@bind null
            id = R.id.iv_status_one
            val statusIconOne = ViewFinder.find(id, view) as ImageView? ?: return@bind null
            id = R.id.iv_status_two
            val statusIconTwo = ViewFinder.find(id, view) as ImageView? ?: return@bind null
            id = R.id.iv_row_three
            ViewFinder.find(id, view) as ImageView? ?: return@bind null
            id = R.id.iv_back
            val backIcon = ViewFinder.find(id, view) as ImageView? ?: return@bind null
            id = R.id.rl_row_one
            val rowLayoutOne = ViewFinder.find(id, view) as RelativeLayout? ?: return@bind null
            id = R.id.rl_row_two
            val rowLayoutTwo = ViewFinder.find(id, view) as RelativeLayout? ?: return@bind null
            id = R.id.rl_row_three
            val rowLayoutThree = ViewFinder.find(id, view) as RelativeLayout? ?: return@bind null
            id = R.id.rl_row_four
            val rowLayoutFour = ViewFinder.find(id, view) as RelativeLayout? ?: return@bind null
            id = R.id.rl_row_five
            ViewFinder.find(id, view) as RelativeLayout? ?: return@bind null
            id = R.id.tv_row_one_title
            val rowOneTitle = ViewFinder.find(id, view) as TextView? ?: return@bind null
            id = R.id.tv_row_one_desc
            val rowOneDesc = ViewFinder.find(id, view) as TextView? ?: return@bind null
            id = R.id.tv_row_one_link
            ViewFinder.find(id, view) as TextView? ?: return@bind null
            id = R.id.tv_row_two_title
            ViewFinder.find(id, view) as TextView? ?: return@bind null
            id = R.id.tv_row_two_desc
            ViewFinder.find(id, view) as TextView? ?: return@bind null
            id = R.id.tv_row_two_value
            val rowTwoValue = ViewFinder.find(id, view) as TextView? ?: return@bind null
            id = R.id.tv_row_two_note
            val rowTwoNote = ViewFinder.find(id, view) as TextView? ?: return@bind null
            id = R.id.tv_row_two_link
            ViewFinder.find(id, view) as TextView? ?: return@bind null
            id = R.id.tv_row_three_title
            ViewFinder.find(id, view) as TextView? ?: return@bind null
            id = R.id.tv_row_three_desc
            ViewFinder.find(id, view) as TextView? ?: return@bind null
            id = R.id.tv_row_three_link
            ViewFinder.find(id, view) as TextView? ?: return@bind null
            id = R.id.tv_row_four_title
            val rowFourTitle = ViewFinder.find(id, view) as TextView? ?: return@bind null
            id = R.id.tv_row_four_desc
            val rowFourDesc = ViewFinder.find(id, view) as TextView? ?: return@bind null
            id = R.id.tv_row_five_title
            val rowFiveTitle = ViewFinder.find(id, view) as TextView? ?: return@bind null
            id = R.id.tv_row_five_desc
            val rowFiveDesc = ViewFinder.find(id, view) as TextView? ?: return@bind null
            id = R.id.tv_footer_title
            ViewFinder.find(id, view) as TextView? ?: return@bind null
            id = R.id.tv_footer_desc
            ViewFinder.find(id, view) as TextView? ?: return@bind null
            id = R.id.tv_footer_value
            val footerValue = ViewFinder.find(id, view) as TextView? ?: return@bind null
            id = R.id.tv_footer_note
            val footerNote = ViewFinder.find(id, view) as TextView? ?: return@bind null
            id = R.id.tv_footer_link
            ViewFinder.find(id, view) as TextView? ?: return@bind null
            // A root that is not a ScrollView throws ClassCastException here, even after every
            // child check has passed.
            val root = view as ScrollView
            // Arguments are positional, so their order must match the MainLayoutHolder constructor
            // exactly.
            MainLayoutHolder(
                root, firstButton, installTextOne, installTextTwo, secondButton, statusIconOne,
                statusIconTwo, backIcon, rowLayoutOne, rowLayoutTwo, rowLayoutThree,
                rowLayoutFour, rowOneTitle, rowOneDesc, rowTwoValue, rowTwoNote,
                rowFourTitle, rowFourDesc, rowFiveTitle, rowFiveDesc, footerValue,
                footerNote
            )
        } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        // Publishes the local result to the field that onResume and refreshViews read.
        this.binding = binding
        setContentView(view)
        // Extras are read once here, and onResume reuses these fields on every resume.
        showPwp = getIntent()?.extras?.getBoolean("show_pwp", false) ?: false
        showPwm = getIntent()?.extras?.getBoolean("show_pwm", false) ?: false
        showPad = getIntent()?.extras?.getBoolean("show_pad", false) ?: false
        showPremiumService = getIntent()?.extras?.getBoolean("show_premium_service", false) ?: false
        notificationType = getIntent()?.extras?.getInt("notification_type", NO_TYPE) ?: NO_TYPE
        // Reports which of the four rows were requested, using the flags just read.
        FireBaseTracker.getInstance(this).trackHubView(showPwp, showPwm, showPad, showPremiumService)
        try {
            // The string "notification" is the platform's notification service name. The is-check
            // yields null for any other type, and the try block keeps a failure from ending
            // onCreate.
            val systemService = getSystemService("notification")
            val notificationManager = if (systemService is NotificationManager) systemService else null
            // Removes any notification still posted under each of these three ids.
            notificationManager?.cancel(30585)
            notificationManager?.cancel(30586)
            notificationManager?.cancel(30587)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // For type 2 the runnable is queued on rowOne rather than run inline, so it executes on
        // the main thread after onCreate returns.
        if (notificationType == 2) {
            this.binding?.rowOne?.post(TaskRunnable(this, 2))
        }
        // Types 1 to 3 each send one telemetry event and one FireBase click with a matching label;
        // NO_TYPE or any other value sends nothing.
        when (notificationType) {
            1 -> {
                TelemetryCollectionManager.hubNotificationInstallClick()
                FireBaseTracker.getInstance(this).trackFeatureNotiClick("HubInstall")
            }
            2 -> {
                TelemetryCollectionManager.hubNotificationPADClick()
                FireBaseTracker.getInstance(this).trackFeatureNotiClick("HubPad")
            }
            3 -> {
                TelemetryCollectionManager.hubNotificationLeakClick()
                FireBaseTracker.getInstance(this).trackFeatureNotiClick("HubLeak")
            }
        }
        // Subscribes to HubEvent with ActionCallback bound to this activity and selector 1, in the
        // scope provided by EventBusHolder.
        EventBus.subscribe(
            EventBusHolder.scope(), null, null, HubEvent::class.java, ActionCallback(this, 1), 3
        )
        // The request is keyed by toString(), and onDestroy clears callbacks under the same key,
        // so both calls must produce the same string for this instance.
        AppAuthManager.getAccessToken(toString(), HubActionLambda(this, 0))
    }

    /**
     * Pairs with the getAccessToken call in onCreate, using the same toString() key.
     */
    public override fun onDestroy() {
        super.onDestroy()
        AppAuthManager.clearCallbacks(toString())
    }

    /**
     * Runs after onCreate and on each return to the screen, so the install states reflect apps
     * added or removed in the meantime. Every call rewrites texts, icons, visibilities and click
     * listeners.
     */
    public override fun onResume() {
        super.onResume()
        val pwmPkg = HubPackages.pwmPackage
        // Throws NullPointerException if the global application context was never set.
        val context = AppGlobals.appContext!!
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and the
        // catch maps that to false.
        this.isUsWifiProtectionInstalled = try {
            if (context.getPackageManager().getPackageInfo("com.pelsavio.wifiprotection.us", 0) != null) {
                true
            } else {
                false
            }
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        // Same check, using the PWM package name from HubPackages.
        this.isPwmInstalled = try {
            if (AppGlobals.appContext!!.getPackageManager().getPackageInfo(HubPackages.pwmPackage, 0) != null) {
                true
            } else {
                false
            }
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        // Example: Wi-Fi absent, PWM installed, show_pad and show_pwm both true gives true. If any
        // one of these four conditions fails, the result is false and the cards use the other
        // slots.
        this.showInstallPrompt = (!this.isUsWifiProtectionInstalled && this.isPwmInstalled) && (showPad && showPwm)
        val showPS = this.showPremiumService
        // Each row follows one flag: premium service controls rowTwo, pad controls rowOne, pwm
        // controls rowThree, and pwp controls contentContainer.
        binding?.rowTwo?.visibility = if (showPS) View.VISIBLE else View.GONE
        val showPAD = this.showPad
        binding?.rowOne?.visibility = if (showPAD) View.VISIBLE else View.GONE
        // The header text is replaced only when the pad row shows; otherwise it keeps the layout's
        // text.
        if (showPAD) {
            (binding?.headerView as TextView?)?.text = "link.example/hub"
        }
        val showPWM = this.showPwm
        binding?.rowThree?.visibility = if (showPWM) View.VISIBLE else View.GONE
        val showPWP = this.showPwp
        (binding?.contentContainer as RelativeLayout?)?.visibility = if (showPWP) View.VISIBLE else View.GONE
        // The footer shows if either show_pad or show_premium_service is set; with both false it
        // is hidden.
        val showFooter = this.showPad || this.showPremiumService
        (binding?.footerView as TextView?)?.visibility = if (showFooter) View.VISIBLE else View.GONE
        // The prompt flag picks which slot holds the PWM card. When true the card uses detailText,
        // valueOne, subtitleText and iconTwo. Otherwise it uses divider, label, titleText
        // and iconOne. The Wi-Fi block below fills the opposite slot, so the two cards swap
        // places.
        if (this.showInstallPrompt) {
            (binding?.detailText as TextView?)?.text = getString(R.string.hub_install_install_prompt_detail_text)
            binding?.valueThree?.text = getString(R.string.hub_install_install_prompt_value2)
            binding?.valueThree?.text = getString(R.string.hub_install_install_prompt_value3)
            // In the prompt case valueFive stays visible, because the Wi-Fi block below hides it
            // only when there is no prompt.
            binding?.valueFive?.visibility = View.VISIBLE
            // Installed uses the tick icon, the tick pill, the enabled label and a minus-styled
            // remove button. The else branch uses the plain icon and pill, the not-enabled label
            // and a plus-styled install button.
            if (this.isPwmInstalled) {
                (binding?.iconTwo as ImageView?)?.setImageResource(R.drawable.ic_circle_tick)
                binding?.valueOne?.setBackground(MpaNetworkUtils.getDrawableCompat(this, R.drawable.hub_pill_tick))
                binding?.valueOne?.text = getString(R.string.hub_enabled)
                (binding?.subtitleText as AppCompatTextView?)?.setBackground(MpaNetworkUtils.getDrawableCompat(this, R.drawable.hub_install_button_minus))
                (binding?.subtitleText as AppCompatTextView?)?.setTextColor(resources.getColor(R.color.hub_CTAText))
                (binding?.subtitleText as AppCompatTextView?)?.text = getString(R.string.hub_remove)
                // With the IDP flag set, the icon and button text just written are replaced by
                // family variants, while the background and text colour are kept.
                if (HubFeatureFlags.isIncludingIdp()) {
                    (binding?.iconTwo as ImageView?)?.setImageResource(R.drawable.ic_pwmfamily_installed)
                    (binding?.subtitleText as AppCompatTextView?)?.text = getString(R.string.hub_install_family_idp_enabled)
                }
            } else {
                (binding?.iconTwo as ImageView?)?.setImageResource(R.drawable.ic_circle_normal)
                binding?.valueOne?.setBackground(MpaNetworkUtils.getDrawableCompat(this, R.drawable.hub_pill_normal))
                binding?.valueOne?.text = getString(R.string.hub_install_not_enabled)
                (binding?.subtitleText as AppCompatTextView?)?.setBackground(MpaNetworkUtils.getDrawableCompat(this, R.drawable.hub_install_button_plus))
                (binding?.subtitleText as AppCompatTextView?)?.setTextColor(resources.getColor(R.color.hub_CTALink))
                (binding?.subtitleText as AppCompatTextView?)?.text = getString(R.string.hub_install)
                if (HubFeatureFlags.isIncludingIdp()) {
                    (binding?.iconTwo as ImageView?)?.setImageResource(R.drawable.ic_pwmfamily_uninstalled)
                    (binding?.subtitleText as AppCompatTextView?)?.text = getString(R.string.hub_install_family_idp)
                }
            }
        } else {
            (binding?.divider as TextView?)?.text = getString(R.string.hub_install_install_prompt_detail_text)
            // Without the prompt, the PWM card text goes to divider and valueTwo.
            binding?.valueTwo?.text = getString(R.string.hub_install_install_prompt_value2)
            binding?.valueFour?.visibility = View.VISIBLE
            // The IDP flag replaces the value2 description with value3.
            if (HubFeatureFlags.isIncludingIdp()) {
                binding?.valueTwo?.text = getString(R.string.hub_install_install_prompt_value3)
            }
            binding?.valueFour?.visibility = View.GONE
            // Mirrors the installed and not-installed styling above, but on iconOne, label and
            // titleText.
            if (this.isPwmInstalled) {
                (binding?.iconOne as ImageView?)?.setImageResource(R.drawable.ic_circle_tick)
                binding?.label?.setBackground(MpaNetworkUtils.getDrawableCompat(this, R.drawable.hub_pill_tick))
                binding?.label?.text = getString(R.string.hub_enabled)
                (binding?.titleText as AppCompatTextView?)?.setBackground(MpaNetworkUtils.getDrawableCompat(this, R.drawable.hub_install_button_minus))
                (binding?.titleText as AppCompatTextView?)?.setTextColor(resources.getColor(R.color.hub_CTAText))
                (binding?.titleText as AppCompatTextView?)?.text = getString(R.string.hub_remove)
                if (HubFeatureFlags.isIncludingIdp()) {
                    (binding?.iconOne as ImageView?)?.setImageResource(R.drawable.ic_pwmfamily_installed)
                    (binding?.titleText as AppCompatTextView?)?.text = getString(R.string.hub_install_family_idp_enabled)
                }
            } else {
                (binding?.iconOne as ImageView?)?.setImageResource(R.drawable.ic_circle_normal)
                binding?.label?.setBackground(MpaNetworkUtils.getDrawableCompat(this, R.drawable.hub_pill_normal))
                binding?.label?.text = getString(R.string.hub_install_not_enabled)
                (binding?.titleText as AppCompatTextView?)?.setBackground(MpaNetworkUtils.getDrawableCompat(this, R.drawable.hub_install_button_plus))
                (binding?.titleText as AppCompatTextView?)?.setTextColor(resources.getColor(R.color.hub_CTALink))
                (binding?.titleText as AppCompatTextView?)?.text = getString(R.string.hub_install)
                if (HubFeatureFlags.isIncludingIdp()) {
                    (binding?.iconOne as ImageView?)?.setImageResource(R.drawable.ic_pwmfamily_uninstalled)
                    (binding?.titleText as AppCompatTextView?)?.text = getString(R.string.hub_install_family_idp)
                }
            }
        }
        // The Wi-Fi card takes the slot the PWM card left free. Title and description are each
        // written twice, so only the subtitle and detail strings remain on screen.
        if (this.showInstallPrompt) {
            (binding?.divider as TextView?)?.text = getString(R.string.hub_wifi_title)
            binding?.valueTwo?.text = getString(R.string.hub_wifi_desc)
            (binding?.divider as TextView?)?.text = getString(R.string.hub_wifi_subtitle)
            binding?.valueTwo?.text = getString(R.string.hub_wifi_desc_detail)
            binding?.valueFour?.visibility = View.GONE
            // Installed uses the tick pill and a remove button, then replaces the generic remove
            // text and tick icon with the US versions, which are what the user sees.
            if (this.isUsWifiProtectionInstalled) {
                (binding?.iconOne as ImageView?)?.setImageResource(R.drawable.ic_wifi_tick)
                binding?.label?.setBackground(MpaNetworkUtils.getDrawableCompat(this, R.drawable.hub_pill_tick))
                binding?.label?.text = getString(R.string.hub_enabled)
                (binding?.titleText as AppCompatTextView?)?.setBackground(MpaNetworkUtils.getDrawableCompat(this, R.drawable.hub_install_button_minus))
                (binding?.titleText as AppCompatTextView?)?.setTextColor(resources.getColor(R.color.hub_CTAText))
                (binding?.titleText as AppCompatTextView?)?.text = getString(R.string.hub_wifi_remove)
                (binding?.iconOne as ImageView?)?.setImageResource(R.drawable.ic_wifi_us_installed)
                (binding?.titleText as AppCompatTextView?)?.text = getString(R.string.hub_wifi_remove_us)
            } else {
                (binding?.iconOne as ImageView?)?.setImageResource(R.drawable.ic_wifi_normal)
                // Not installed uses the plain pill and an install button; the final icon and text
                // are the US uninstalled versions.
                binding?.label?.setBackground(MpaNetworkUtils.getDrawableCompat(this, R.drawable.hub_pill_normal))
                binding?.label?.text = getString(R.string.hub_install_not_enabled)
                (binding?.titleText as AppCompatTextView?)?.setBackground(MpaNetworkUtils.getDrawableCompat(this, R.drawable.hub_install_button_plus))
                (binding?.titleText as AppCompatTextView?)?.setTextColor(resources.getColor(R.color.hub_CTALink))
                (binding?.titleText as AppCompatTextView?)?.text = getString(R.string.hub_wifi_install)
                (binding?.iconOne as ImageView?)?.setImageResource(R.drawable.ic_wifi_us_uninstalled)
                (binding?.titleText as AppCompatTextView?)?.text = getString(R.string.hub_wifi_install_us)
            }
        } else {
            (binding?.detailText as TextView?)?.text = getString(R.string.hub_wifi_title)
            // Without the prompt, the Wi-Fi card fills the second slot: detailText, valueThree,
            // valueFive, iconTwo, valueOne and subtitleText.
            binding?.valueThree?.text = getString(R.string.hub_wifi_desc)
            (binding?.detailText as TextView?)?.text = getString(R.string.hub_wifi_subtitle)
            binding?.valueThree?.text = getString(R.string.hub_wifi_desc_detail)
            binding?.valueFive?.visibility = View.GONE
            // Same styling rules as the installed branch above, applied to iconTwo, valueOne and
            // subtitleText.
            if (this.isUsWifiProtectionInstalled) {
                (binding?.iconTwo as ImageView?)?.setImageResource(R.drawable.ic_wifi_tick)
                binding?.valueOne?.setBackground(MpaNetworkUtils.getDrawableCompat(this, R.drawable.hub_pill_tick))
                binding?.valueOne?.text = getString(R.string.hub_enabled)
                (binding?.subtitleText as AppCompatTextView?)?.setBackground(MpaNetworkUtils.getDrawableCompat(this, R.drawable.hub_install_button_minus))
                (binding?.subtitleText as AppCompatTextView?)?.setTextColor(resources.getColor(R.color.hub_CTAText))
                (binding?.subtitleText as AppCompatTextView?)?.text = getString(R.string.hub_wifi_remove)
                (binding?.iconTwo as ImageView?)?.setImageResource(R.drawable.ic_wifi_us_installed)
                (binding?.subtitleText as AppCompatTextView?)?.text = getString(R.string.hub_wifi_remove_us)
            } else {
                (binding?.iconTwo as ImageView?)?.setImageResource(R.drawable.ic_wifi_normal)
                binding?.valueOne?.setBackground(MpaNetworkUtils.getDrawableCompat(this, R.drawable.hub_pill_normal))
                binding?.valueOne?.text = getString(R.string.hub_install_not_enabled)
                (binding?.subtitleText as AppCompatTextView?)?.setBackground(MpaNetworkUtils.getDrawableCompat(this, R.drawable.hub_install_button_plus))
                (binding?.subtitleText as AppCompatTextView?)?.setTextColor(resources.getColor(R.color.hub_CTALink))
                (binding?.subtitleText as AppCompatTextView?)?.text = getString(R.string.hub_wifi_install)
                (binding?.iconTwo as ImageView?)?.setImageResource(R.drawable.ic_wifi_us_uninstalled)
                (binding?.subtitleText as AppCompatTextView?)?.text = getString(R.string.hub_wifi_install_us)
            }
        }
        // Runs after both card blocks, so its valueFour settings are the last ones applied.
        if (showPwm) {
            refreshViews()
        }
        (binding?.iconThree as ImageView?)?.setOnClickListener(HubClickListener(this, 0))
        // Listeners are reassigned on each resume, and setOnClickListener replaces the previous
        // listener, so they do not pile up. Each listener gets this activity and an index from 0
        // to 4 that tells the views apart inside HubClickListener.
        binding?.secondaryButton?.setOnClickListener(HubClickListener(this, 1))
        (binding?.titleText as AppCompatTextView?)?.setOnClickListener(HubClickListener(this, 2))
        (binding?.subtitleText as AppCompatTextView?)?.setOnClickListener(HubClickListener(this, 3))
        binding?.primaryButton?.setOnClickListener(HubClickListener(this, 4))
    }

    /**
     * Holds the default notification type and the store-opening helper, which takes the activity
     * as an explicit argument.
     */
    companion object {
        /**
         * Default for notificationType when the intent carries no notification_type extra; it
         * matches no branch of the when in onCreate.
         */
        val NO_TYPE = 0

        /**
         * Opens the store page for pkg with a referrer tag. If no app can handle the view intent,
         * it opens the same address in CommonWebView instead.
         */
        fun openPlayStore(hubMainEntry: HubMainEntry, pkg: String) {
            // Example: pkg "a.b" gives ".../details?id=a.b&referrer=utm_source%3Dhub_page", where
            // %3D is the percent-encoded "=" inside the referrer value.
            val str = "https://play.google.com/store/apps/details?id=" + pkg + "&referrer=utm_source%3Dhub_page"
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(str))
            // FLAG_ACTIVITY_NEW_TASK starts the handling app in its own task instead of this
            // activity's task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                hubMainEntry.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                hubMainEntry.startActivity(
                    CommonWebView.createIntent(
                        hubMainEntry,
                        "https://play.google.com/store/apps/details?id=" + pkg + "&referrer=utm_source%3Dhub_page"
                    )
                )
            }
        }
    }
}
