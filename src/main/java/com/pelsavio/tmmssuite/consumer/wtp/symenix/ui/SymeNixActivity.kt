/*
 * Hosts a three-tab pager screen whose tabs are titled with the call block, fraud buster and
 * notification center strings, opening on the tab index passed in the launch intent. onCreate
 * inflates the layout, binds the pager to the tab indicator, selects the starting tab and records
 * its first display with the tracker, then installs a custom action bar title with a back button.
 * Reminder-notification launches are reported through handleReminderIntent both at creation and
 * whenever a new intent arrives. The options menu adds a help item that opens one of two intro
 * activities depending on a feature flag and the current tab.
 */
package com.pelsavio.tmmssuite.consumer.wtp.symenix.ui

import com.pelsavio.tmmspersonal.R

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.app.ActionBar.LayoutParams
import androidx.viewpager.widget.ViewPager
import app.callblock.listeners.CallBlockFragment
import app.callblock4.EmergencyContactStore
import app.log.AppGlobals
import app.receiver.ClickDispatcher
import app.receiver.MultiPageChangeListener
import app.notification.ui.NotificationScanFragment
import app.tutorial.ViewFinder
import symenix.ui.SymeNixFragment
import symenix.ui.TabPagerAdapter
import com.pelsavio.callblock.ui.CallblockIntroActivity
import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity
import hub.config.HubFeatureFlags

class SymeNixActivity: TrackedMenuActivity() {

    val stateHolder = CallBlockFragment()
    val fragmentHolder = SymeNixFragment()
    val pageHolder = NotificationScanFragment()
    val sparseItems = SparseArray<Any>()
    /**
     * Each flag is set once its tab has been reported, so trackFragmentStart fires at most once
     * per tab for this activity instance; only onCreate reads them.
     */
    private var notificationShown: Boolean = false
    private var symeNixShown: Boolean = false
    private var callblockShown: Boolean = false
    /**
     * The same id is given to the help item in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private val menuItemId = Menu.FIRST
    lateinit var mPager: ViewPager
    lateinit var mIndicator: TabPageIndicator
    lateinit var titleBar : View
    lateinit var imgBack : ImageButton

    companion object {

        const val defaultTab = 0

        // <for firebase tracker

        @JvmStatic
        fun handleReminderIntent(intent: Intent?) {
            // A null intent, or one without the k_from_reminder extra, is ignored; the method is
            // static so onCreate and onNewIntent share it.
            intent?.let {
                if (intent.getBooleanExtra("k_from_reminder", false)) {
                    // With extras present a missing tab_index reads as 1, while null extras give
                    // 0; index 0 reports "call", 2 reports "app_notification", and 1 or any other
                    // value reports "fraud".
                    val index = intent.extras?.getInt("tab_index", 1) ?: 0
                    // here we should handle firebase event
                    if (index == 0) {
                        FireBaseTracker.getInstance(AppGlobals.appContext).trackReminderNotiClick("call")
                    } else if (index == 2) {
                        FireBaseTracker.getInstance(AppGlobals.appContext).trackReminderNotiClick("app_notification")
                    } else {
                        FireBaseTracker.getInstance(AppGlobals.appContext).trackReminderNotiClick("fraud")
                    }
                }
            }
        }

        //  for firebase tracker />
    }

    private fun trackFragmentStart(index: Int) {
        // Tag mapping: 0 gives CallblockFragment, 2 is overridden just below to
        // NotificationFragment, and 1 or anything else gives SymeNixFragment.
        var tag = if(index ==0) "CallblockFragment" else if(index ==1) "SymeNixFragment" else "SymeNixFragment"
        if (index == 2) {
            tag = "NotificationFragment"
        }
        // Tracker failures are printed and swallowed so they cannot abort activity creation.
        try {
            FireBaseTracker.getInstance(this).trackActivityStart(this, tag)
        }catch (ex: Exception){
            ex.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TelemetryCollectionManager.symeNixPageView()
        // Views are looked up by numeric id inside the inflated root, and a missing one throws
        // with its resource name, so the layout must contain both the indicator and the pager.
        val view = layoutInflater.inflate(2131558629, null, false)
        val indicatorView = ViewFinder.findChildViewById(2131362469, view) as TabPageIndicator?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131362469))
        val pagerView = ViewFinder.findChildViewById(2131362470, view) as ViewPager?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131362470))
        // The root is cast to LinearLayout, so a layout with another root type throws
        // ClassCastException here.
        setContentView(view as LinearLayout)

        handleReminderIntent(intent)

        supportActionBar!!.setTitle(R.string.fraud_buster)

        // custom title bar
        titleBar = layoutInflater.inflate(2131558559,null, false)
        imgBack = titleBar.findViewById(R.id.img_back) // handle back button

        // SymeNix title tab items
        mPager = pagerView
        // Titles are passed in pager order (0 call block, 1 fraud buster, 2 notification center),
        // matching the indices used by the when block and the tracker tags.
        mPager.adapter = TabPagerAdapter(this, supportFragmentManager,this.getString(R.string.call_block), this.getString(R.string.main_tab_fraud_buster), this.getString(R.string.notification_center))
        mIndicator = indicatorView
        mIndicator.setViewPager(mPager)
        mIndicator.setOnPageChangeListener(MultiPageChangeListener(this, 2))

        // Open the requested tab and track its first display
        val index = intent?.extras?.let {
            // Same lookup as in handleReminderIntent, so the tab opened and the tab reported for a
            // reminder click agree.
            it.getInt("tab_index", 1)
        } ?: 0
        mPager.setCurrentItem(index)
        // An index outside 0 to 2 still goes to setCurrentItem but is neither tracked nor followed
        // by invalidateThirdTab; tab 0 also skips that call.
        when(index) {
            0->{
                if(!callblockShown) {
                    callblockShown = true
                    trackFragmentStart(index)
                }

            }
            1 -> {
                if(!symeNixShown) {
                    symeNixShown = true
                    trackFragmentStart(index)
                }
                mIndicator.invalidateThirdTab()
            }
            2 -> {
                if(!notificationShown) {
                    notificationShown = true
                    trackFragmentStart(index)
                }
                mIndicator.invalidateThirdTab()
            }
            else -> {}
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowCustomEnabled(true)

        // set the customized title
        val lp = LayoutParams(-1, -1)
        // LayoutParams(-1, -1) is MATCH_PARENT in both directions, so the custom title fills the
        // action bar, with the built-in up arrow turned off above in favour of imgBack.
        supportActionBar?.setCustomView(titleBar, lp)
        imgBack.setOnClickListener(ClickDispatcher(this, 15))

        // Show callblock introduction
        if (EmergencyContactStore.store.getBoolean("should_show_callblock_intro", true)) {
            startActivity(Intent(this, CallblockIntroActivity::class.java))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The help item is added to an untitled submenu, and the submenu's own item carries the
        // icon and is always shown as an action.
        val submenu = menu.addSubMenu("")
        submenu.add(0, menuItemId, 0, R.string.menu_faq)
        submenu.item.setIcon(R.drawable.ic_action_help_outline_white).setShowAsAction(
            MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only reminder tracking runs for a new intent; the selected tab stays as it is.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleReminderIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == menuItemId) {
            // Help opens the call block intro only when call blocking is included and tab 0 is
            // showing; every other case falls through to the SymeNix intro.
            if(HubFeatureFlags.isIncludingCallBlock()) {
                if(mPager.currentItem==0) {
                    startActivity(Intent(this, CallblockIntroActivity::class.java))
                    return true
                }
            }
            startActivity(Intent(this, SymeNixIntroActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }


}
