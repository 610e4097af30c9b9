/*
 * Runs a screen with a collapsing header, a coloured circle, a status area and two tab bars, each
 * paired with its own ViewPager. The two pagers are kept in step by cross-registered page
 * listeners. onCreate inflates the layout, insists on every child view and gathers them into
 * binding. It then sizes the header from the status-bar height plus the system inset, wires the
 * pagers, tabs and listeners, and registers a receiver whose two actions lead to an SSO login
 * screen or a sign-in flow. onResume switches the header between its expired-license and
 * active-license forms and starts the view model's background work. The companion helpers need
 * binding to be set first, and they update tab badges, the banner image and tab colours.
 */
package com.pelsavio.tmmssuite.consumer.mitarix

import com.pelsavio.tmmspersonal.R

import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.g_2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.pelsavio.tmmssuite.consumer.main.ui.ClickAction
import com.pelsavio.tmmssuite.consumer.main.ui.SsoLoginActivity
import com.pelsavio.tmmssuite.consumer.mitarix.ui.MitaRixColoredCircle
import com.pelsavio.tmmssuite.consumer.mitarix.ui.MitaRixPromoteBanner
import com.pelsavio.tmmssuite.service.JobResult
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity

import app.crash2.AccountUtils
import common.CommonUtils
import enums.ConstraintAnchorType
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.prefs.PrefsHolder
import app.permission.util.SystemUtils
import app.mitarix.ActivityRefreshRunnable
import app.mitarix.CategoryPagerAdapter
import app.mitarix.TabPageListener
import app.mitarix.TabSelectListener
import app.mitarix.TabSelectListenerAlt
import app.mitarix.MitaRixViewModel
import app.mitarix.ToolbarOffsetListener
import app.mitarix.ViewPagerSync
import app.sylaria.MitaRixChecker
import app.billing.MitaRixLambda
import app.debugtools.AnimationUpdateListener
import app.dialog2.ResourceUtils
import app.guide.listener.DebouncedClickListener
import app.license.LicenseUtils
import app.log.AppGlobals
import app.log.Logger2
import app.receiver.TabPagerAdapter
import app.scan7.ScanDataStore
import app.scan7.ScanSettings
import app.tutorial.ViewFinder
import app.util.AppUtils

import org.json.JSONArray

import java.util.ArrayList

class MitaRixActivity : TrackedMenuActivity() {

    /**
     * Assigned in onCreate only; the companion helpers, setupTabs and applyTopMargin throw
     * UninitializedPropertyAccessException if they run before that assignment.
     */
    lateinit var binding: AppLockPage

    private lateinit var viewModel: MitaRixViewModel

    /**
     * Built when the activity is constructed and attached to the main pager in onCreate; its page
     * count decides how many tabs setupTabs creates in both tab bars.
     */
    private val pagerAdapter = CategoryPagerAdapter(
        supportFragmentManager,
        1
    )

    private var localReceiver: BroadcastReceiver? = null

    /**
     * Backs secondPager, which onCreate hides right after creating it.
     */
    private val secondPagerAdapter = TabPagerAdapter(supportFragmentManager)

    /**
     * Filled by updateTabBadge only while the license is expired and a tab's count is zero;
     * repeated calls add the same index again, since nothing filters duplicates, and 3 is only the
     * initial capacity.
     */
    val pendingTabs = ArrayList<Int>(3)
    /**
     * Read once in onCreate together with topInset; their sum is the base height of the header and
     * the base top margin of the content container.
     */
    private var statusBarHeight: Int = 0
    private var isEligible = false
    /**
     * Set on every onResume: 60 dp plus both bars when the license is expired, 94 dp plus both
     * bars otherwise.
     */
    var headerHeight: Int = 0
    private var topInset: Int = 0
    lateinit var optionsMenu: Menu
    /**
     * Stays 0 until the first onResume, which sets 2 for an expired license and 1 otherwise.
     */
    var licenseState = 0
    /**
     * At most one pulse runs at a time, because startPulseAnimation cancels the previous one and
     * onDestroy cancels and drops it.
     */
    private var pulseAnimator: ValueAnimator? = null
    /**
     * Latches to true once enableFillWindow reports success, so onStart stops retrying after that.
     */
    private var fillWindowHandled = false

    companion object {
        @JvmField
        val TAG: String = Logger2.tagFor(MitaRixActivity::class.java)
        const val defaultState = 0

        /**
         * The badge is looked up through the tab mapped by ConstraintAnchorType.toIndex; index 3
         * gives no view, so the safe calls make every update a no-op, and any other unmapped index
         * throws. A count of zero hides the badge. Only when the raw tab value is 1 and the scan
         * total is non-zero does it show total + actual - 1. For example, 4 viruses, 2 privacy
         * risks with a privacy scan, and 1 PUA with no PUA-cleaner scan give 4+2-1 = 5, and actual
         * 3 then shows "7".
         */
        fun updateTabBadge(activity: MitaRixActivity, tab: Int, actual: Int) {
            val tabLayout = activity.binding.tabLayout
            when (ConstraintAnchorType.toIndex(tab)) {
                0 -> tabLayout.getTabAt(0)
                1 -> tabLayout.getTabAt(1)
                2 -> tabLayout.getTabAt(2)
                3 -> null
                else -> throw NoWhenBranchMatchedException()
            }?.customView?.findViewById<TextView>(R.id.badge_text)
                .run {
                    if (actual == 0)
                        this?.visibility = View.GONE
                    else {
                        this?.visibility = View.VISIBLE
                        val puaCountToShow = if (ScanSettings.isPuaCleanerScan())
                            0
                        else
                            ScanDataStore.getCleanerPuaCount()
                        val networkThreatsCount =
                            if (ScanSettings.isAppPrivacyScan())
                                ScanDataStore.getPrivacyRiskTotal()
                            else
                                0
                        val total =
                            ScanDataStore.getVirusCount() + networkThreatsCount - puaCountToShow
                        if (tab == 1 && total != 0)
                            this?.text = (total + (actual - 1)).toString()
                        else {
                            this?.text = actual.toString()// update this tab only
                        }
                    }
                }
            // With an expired license, each zero-count tab index 0 to 2 is queued in pendingTabs;
            // index 3 falls through the branch-less when and is not queued.
            if (LicenseUtils.isLicenseExpired(activity.applicationContext))
                when (ConstraintAnchorType.toIndex(tab)) {
                    0 -> {
                        if (actual == 0)
                            activity.pendingTabs.add(0)
                    }
                    1 -> {
                        if (actual == 0)
                            activity.pendingTabs.add(1)
                    }
                    2 -> {
                        if (actual == 0)
                            activity.pendingTabs.add(2)
                    }
                }
        }

        /**
         * An expired license always shows the grey banner, whatever the offset. Otherwise an
         * endValue of 1 or more shows the closed image on a white background. Smaller values show
         * the opened image, and the background set earlier is left as it is.
         */
        fun updateBannerForOffset(activity: MitaRixActivity, endValue: Float) {
            val bannerImage = activity.binding.bannerImage

            if (LicenseUtils.isLicenseExpired(activity)) {
                bannerImage.setImageResource(R.drawable.things_to_fix_banner_grey)
                return
            }

            if (endValue >= 1.0f) {
                bannerImage.setBackgroundColor(Color.WHITE)
                bannerImage.setImageResource(R.drawable.things_to_fix_banner_closed)
            } else {
                bannerImage.setImageResource(R.drawable.things_to_fix_banner_opened)
            }
        }

        /**
         * The selected position gets a dark label and a fully opaque icon, and every other tab
         * gets a light label and an icon at 0.18 alpha. Tabs without a custom view are passed over
         * by the safe calls.
         */
        fun updateTabColors(tabLayout: TabLayout, selectedPosition: Int) {
            for (i in 0 until tabLayout.tabCount) {
                val tab = tabLayout.getTabAt(i)
                val customView = tab?.customView

                val labelView = customView?.findViewById<TextView>(R.id.label)
                labelView?.setTextColor(
                    Color.parseColor(
                        if (selectedPosition == i) "#222222" else "#cccccc"
                    )
                )

                val iconView = tabLayout.getTabAt(i)?.customView?.findViewById<ImageView>(R.id.icon)
                iconView?.alpha = if (selectedPosition == i) 1.0f else 0.18f
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The status bar colour is chosen by API level and applied before super.onCreate, so it is
        // in place when the window is set up.
        val statusBarColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            R.color.status_bar_default_color_2
        else
            R.color.status_bar_default_color_1
        setStatusBarResource(true, statusBarColor)
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_things_to_fix, null, false)

        // Every child view of the layout is required; a missing one aborts with its resource name.
        @Suppress("UNCHECKED_CAST")
        fun <T : View> requireView(id: Int): T =
            ViewFinder.findChildViewById(id, view) as T?
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(view.resources.getResourceName(id))
                )

        val appBar = requireView<AppBarLayout>(R.id.ttf_app_bar)
        val badgeText = requireView<TextView>(R.id.ttf_badge_text)
        val animationView = requireView<LottieAnimationView>(R.id.ttf_animation)
        val expiredContainer = requireView<LinearLayout>(R.id.ttf_expired_container)
        val expiredIcon = requireView<ImageView>(R.id.ttf_expired_icon)
        val headerLayout = requireView<RelativeLayout>(R.id.ttf_header_layout)
        val subtitleView = requireView<AppCompatTextView>(R.id.ttf_subtitle)
        val pager = requireView<ViewPager>(R.id.ttf_pager)
        val circle = requireView<MitaRixColoredCircle>(R.id.ttf_circle)
        val contentContainer = requireView<FrameLayout>(R.id.ttf_content_container)
        val secondPager = requireView<ViewPager>(R.id.ttf_second_pager)
        val tabLayout = requireView<TabLayout>(R.id.ttf_tab_layout)
        val secondTabLayout = requireView<TabLayout>(R.id.ttf_second_tab_layout)
        val button = requireView<Button>(R.id.ttf_button)
        val statusText = requireView<AppCompatTextView>(R.id.ttf_status_text)
        val promoteBanner = requireView<MitaRixPromoteBanner>(R.id.ttf_promote_banner)
        val headerContainer = requireView<FrameLayout>(R.id.ttf_header_container)
        val topLayout = requireView<RelativeLayout>(R.id.ttf_top_layout)
        val bannerImage = requireView<ImageView>(R.id.ttf_banner_image)
        // The inflated root itself must be a RelativeLayout, or this cast throws
        // ClassCastException before binding exists.
        val root = view as RelativeLayout
        binding = AppLockPage(
            root,
            appBar,
            badgeText,
            animationView,
            expiredContainer,
            expiredIcon,
            headerLayout,
            subtitleView,
            pager,
            circle,
            contentContainer,
            secondPager,
            tabLayout,
            secondTabLayout,
            button,
            statusText,
            promoteBanner,
            headerContainer,
            topLayout,
            bannerImage
        )
        setContentView(root)
        TelemetryCollectionManager.things2fixPageView()
        // Eligible means the notification listener is enabled, plus, on devices where a
        // battery-optimisation exemption can be requested, that the app is already exempt.
        isEligible = if (!SystemUtils.canRequestIgnoreBatteryOptimizations(this)) {
            SystemUtils.isNotificationListenerEnabled(AppGlobals.appContext)
        } else {
            SystemUtils.isIgnoringBatteryOptimizations(this) &&
                    SystemUtils.isNotificationListenerEnabled(AppGlobals.appContext)
        }
        AppUtils.setupWindowInsets(this)
        supportActionBar?.apply {
            show()
            title = getString(R.string.menu_things_to_fix)
            // Alpha 0 becomes alphaInt 0, so the format yields "#00ffffff", a fully transparent
            // white, and the action bar lets the header show through.
            val alpha = 0f
            val alphaInt = (alpha * 255).toInt()
            val color = Color.parseColor(String.format("#%02x%02x%02x%02x", alphaInt, 255, 255, 255))
            setBackgroundDrawable(ColorDrawable(color))
        }

        topInset = ResourceUtils.getSystemInset(this)
        statusBarHeight = ResourceUtils.getResourceDimension(resources, "status_bar_height")
        // Before onResume changes it, the header layout is exactly as tall as the status bar plus
        // the system inset.
        var layoutParams = binding.headerLayout.layoutParams
        layoutParams.height = statusBarHeight + topInset
        binding.headerLayout.layoutParams = layoutParams

        binding.appBar.addOnOffsetChangedListener(ToolbarOffsetListener(this))

        // The label depends only on whether the trial license has expired; the click goes through
        // DebouncedClickListener, wrapped around ClickAction with the value 13 passed unchanged.
        val text = if (NetworkJobManager.getInstance(this).isTrialLicenseExpired)
            getString(R.string.continue_with_trial)
        else
            getString(R.string.continue_with_full)
        binding.button.text = text
        binding.button.setOnClickListener(
            DebouncedClickListener(
                ClickAction(
                    this,
                    13
                )
            )
        )

        // The view model is scoped to this activity, and events are observed with the activity as
        // lifecycle owner, so MitaRixLambda receives events only while the activity is at least
        // started.
        viewModel = ViewModelProvider(this).get(MitaRixViewModel::class.java)
        viewModel.events.observe(
            this,
            Observer(
                MitaRixLambda(
                    this,
                    binding.pager,
                    binding.secondPager,
                    2
                )
            )
        )
        // The circle's progress callbacks are handed to g_2 with this activity and the value 28.
        binding.circle.setProgressListener(
            g_2(
                this as Any,
                28
            )
        )
        // Keeps up to two pages on each side of the current one alive instead of recreating them
        // on every swipe.
        binding.pager.offscreenPageLimit = 2
        binding.pager.adapter = pagerAdapter

        val topTabs = binding.tabLayout
        val bottomTabs = binding.secondTabLayout

        // The bottom bar is not bound to any pager; it learns of page changes only through
        // TabPageListener. The top bar is bound with autoRefresh false, so later adapter changes
        // do not rebuild its tabs.
        binding.pager.addOnPageChangeListener(TabPageListener(bottomTabs))
        topTabs.setupWithViewPager(binding.pager, false)
        topTabs.tabRippleColor = null
        bottomTabs.tabRippleColor = null

        topTabs.addOnTabSelectedListener(TabSelectListener(this, topTabs))
        bottomTabs.addOnTabSelectedListener(TabSelectListenerAlt(this, bottomTabs))
        // This must come after setupWithViewPager, which fills the top bar with plain tabs that
        // setupTabs then replaces with custom views; both bars take their tab count from the main
        // pager's adapter.
        setupTabs(topTabs)
        setupTabs(bottomTabs)
        updateTabColors(topTabs, 0)
        updateTabColors(bottomTabs, 0)
        binding.secondPager.visibility = View.GONE
        binding.secondPager.offscreenPageLimit = 2
        binding.secondPager.adapter = secondPagerAdapter
        // Each pager gets a ViewPagerSync that is handed the other pager, with 0 and 1 passed to
        // tell the two directions apart, so a swipe on either one is reported to the other.
        binding.pager.addOnPageChangeListener(
            ViewPagerSync(
                this,
                binding.secondPager,
                binding.pager,
                0
            )
        )
        binding.secondPager.addOnPageChangeListener(
            ViewPagerSync(
                this,
                binding.pager,
                binding.secondPager,
                1
            )
        )
        // Places the content container just below the status bar and the inset, with no extra
        // offset.
        applyTopMargin(0)
        val refreshDelay = 500L
        // Only with an expired license, ActivityRefreshRunnable is posted to the main looper to
        // run 500 ms after onCreate.
        if (LicenseUtils.isLicenseExpired(applicationContext)) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(ActivityRefreshRunnable(this, 0), refreshDelay)
        }
        // The receiver is created once per activity instance; onDestroy clears it after
        // unregistering.
        if (localReceiver == null)
            localReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // On success the job result is read as a JSON array string. If the array has
                    // entries or any account exists, the credentials are saved and the SSO login
                    // screen opens with from_page 126. A parse failure, or both being empty,
                    // dismisses the progress dialog and starts the sign-in flow instead. A null
                    // job result does nothing.
                    if (intent?.action == "com.pelsavio.tmmssuite.QueryCredentialFromMitaRixDialog.succ") {
                        val jobResult = JobResult.getJobResult(intent.extras)
                        if (jobResult != null) {
                            val credStr = jobResult.result as String?
                            try {
                                val jsonArray = JSONArray(credStr)
                                val list =
                                    AccountUtils.getAccountList(AppGlobals.appContext)
                                if (jsonArray.length() > 0 || list.isNotEmpty()) {
                                    PrefsHolder.saveCredentials(credStr)
                                    CommonUtils.dismissProgressDialog()
                                    val loginActivity = Intent(context!!, SsoLoginActivity::class.java)
                                    loginActivity.putExtra("from_page", 126)
                                    startActivity(loginActivity)
                                    return
                                }
                            } catch (ignore: Exception) {
                                ignore.printStackTrace()
                            }
                            CommonUtils.dismissProgressDialog()
                            CommonUtils.startSignInFlow(context!!, 126)
                        }
                    } else if (intent?.action == "com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro") {
                        // On a token error the progress dialog is dismissed first; with no
                        // accounts the sign-in flow starts, otherwise the SSO login screen opens
                        // with from_page 126.
                        val accountList =
                            AccountUtils.getAccountList(AppGlobals.appContext)
                        CommonUtils.dismissProgressDialog()
                        if (accountList.isEmpty())
                            CommonUtils.startSignInFlow(context!!, 126)
                        else {
                            val loginIntent =
                                Intent(context!!, com.pelsavio.tmmssuite.consumer.main.ui.SsoLoginActivity::class.java)
                            loginIntent.putExtra("from_page", 126)
                            startActivity(loginIntent)
                        }
                    }
                }
            }
        val filter = IntentFilter()
        filter.addAction("com.pelsavio.tmmssuite.QueryCredentialFromMitaRixDialog.succ")
        filter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")
        // Registered through Logger2 and undone in onDestroy through AppUtils.unregisterReceiver,
        // so broadcasts arrive for as long as the activity lives.
        Logger2.registerReceiver(
            this,
            localReceiver!!,
            filter
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The help item has an empty title and the id Menu.FIRST + 100, the same id
        // onOptionsItemSelected checks to open the intro screen.
        menu.add(Menu.NONE, Menu.FIRST + 100, Menu.NONE, "").setIcon(R.drawable.gray_help)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        // Stored so other code can reach the menu later; it stays uninitialised until the system
        // first builds the options menu.
        optionsMenu = menu
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The animator is cancelled before the receiver is released; an unregister failure is only
        // printed, and the reference is cleared either way.
        pulseAnimator?.cancel()
        pulseAnimator = null
        val receiver = localReceiver
        if (receiver != null) {
            try {
                AppUtils.unregisterReceiver(this, receiver)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            localReceiver = null
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == Menu.FIRST + 100) {
            startActivity(Intent(this, MitaRixIntroActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // The license is checked on every resume, so the header switches form as soon as the
        // license state changes. Expired: the header container is 60 dp plus both bars, the header
        // layout grows to 79 dp plus both bars, and the status text depends on trial status.
        // Active: the container is 94 dp plus both bars, and the header layout shrinks back to the
        // bare bar height.
        if (LicenseUtils.isLicenseExpired(AppGlobals.appContext)) {
            licenseState = 2
            binding.circle.licenseExpired = true
            binding.badgeText.visibility = View.INVISIBLE
            binding.expiredIcon.visibility = View.VISIBLE
            var layoutParams = binding.headerContainer.layoutParams
            headerHeight = AppUtils.dpToPx(this, 60f) + statusBarHeight + topInset
            layoutParams.height = headerHeight
            binding.headerContainer.layoutParams = layoutParams
            binding.expiredContainer.visibility = View.VISIBLE
            binding.subtitleView.visibility = View.GONE
            layoutParams = binding.headerLayout.layoutParams
            layoutParams.height = AppUtils.dpToPx(this, 79f) + statusBarHeight + topInset
            binding.headerLayout.layoutParams = layoutParams
            when {
                NetworkJobManager.getInstance(AppGlobals.appContext)
                    .isTrial -> getString(R.string.YourTrialLicenseHasExpired).let {
                    binding.statusText.text = it
                }
                else -> getString(R.string.things2fix_It_looks_like).let {
                    binding.statusText.text = it
                }
            }
        } else {
            licenseState = 1
            binding.circle.licenseExpired = false
            // The badge stays visible only when its text is something other than "0", so a count
            // set before resume decides whether it shows.
            binding.badgeText.visibility =
                if (binding.badgeText.text.toString() != "0") View.VISIBLE else View.INVISIBLE
            binding.expiredIcon.visibility = View.GONE
            var layoutParams = binding.headerContainer.layoutParams
            headerHeight = AppUtils.dpToPx(this, 94f) + statusBarHeight + topInset
            layoutParams.height = headerHeight
            binding.headerContainer.layoutParams = layoutParams
            binding.expiredContainer.visibility = View.GONE
            binding.subtitleView.visibility = View.VISIBLE
            layoutParams = binding.headerLayout.layoutParams
            layoutParams.height = statusBarHeight + topInset
            binding.headerLayout.layoutParams = layoutParams
        }
        // Background work is started on every resume. The scanning flag is set here and cleared
        // only in onStop, so it stays true through a pause that does not reach onStop.
        viewModel.startBackgroundWork()
        MitaRixChecker.scanning = true
    }

    override fun onStart() {
        if (!fillWindowHandled)
            // Runs before super.onStart and is retried on each start until it returns true.
            fillWindowHandled = AppUtils.enableFillWindow(this, true)
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        MitaRixChecker.scanning = false
    }

    fun setupTabs(tabLayout: TabLayout) {
        // Rebuilds the bar from scratch with one tab per page of the main pager's adapter, or none
        // if no adapter is set. Positions 0 to 2 get their own label and icon; any later position
        // gets an empty label and the tips icon.
        tabLayout.removeAllTabs()
        val adapter = binding.pager.adapter
        val count = adapter?.count ?: 0
        for (i in 0 until count) {
            tabLayout.addTab(tabLayout.newTab())
            val tab = tabLayout.getTabAt(i)
            if (tab != null) {
                val customView = LayoutInflater.from(this).inflate(R.layout.home_tab_item, null)
                val label = customView.findViewById<TextView>(R.id.label)

                label.text = when (i) {
                    0 -> getString(R.string.devices_password_breach)
                    1 -> getString(R.string.privacy_alerts)
                    2 -> getString(R.string.tips_advice)
                    else -> ""
                }

                val iconView = customView.findViewById<ImageView>(R.id.icon)
                iconView.setImageResource(
                    when (i) {
                        0 -> R.drawable.ic_devices_and_password
                        1 -> R.drawable.ic_privacy_alerts
                        else -> R.drawable.ic_tips_advice
                    }
                )
                tab.customView = customView
            }
        }
    }

    fun startPulseAnimation() {
        pulseAnimator?.cancel()
        // The value runs 1 to 0, holds at 0, then returns to 1 over 900 ms. With repeatCount 1 it
        // plays twice, about 1800 ms in all, and each frame is passed to AnimationUpdateListener
        // with the value 2.
        pulseAnimator = ValueAnimator.ofFloat(1f, 0f, 0f, 1f).apply {
            duration = 900
            interpolator = DecelerateInterpolator()
            addUpdateListener(AnimationUpdateListener(this@MitaRixActivity, 2))
            repeatCount = 1
            start()
        }
    }

    /**
     * The top margin is statusBarHeight + topInset + extraMargin; for example, 63 px of status
     * bar, no inset and 20 px extra give 83 px. Reassigning the layout params makes the new margin
     * take effect.
     */
    fun applyTopMargin(extraMargin: Int) {
        (binding.contentContainer.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = statusBarHeight + topInset + extraMargin
            binding.contentContainer.layoutParams = this
        }
    }
}
