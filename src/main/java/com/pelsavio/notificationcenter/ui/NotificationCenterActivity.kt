/*
 * Shows a three-tab pager for notification history, handles clicks on history items and turns raw
 * notification records into a flat list of display rows. onCreate inflates the layout, checks that
 * each required view exists, wires the pager, its indicator and the debounced click listeners,
 * then subscribes to notification update events. That subscription is scoped to `job`, which
 * onDestroy cancels. buildItems emits a month header row whenever the month changes, then one item
 * row per notification, then a closing hint row.
 */
package com.pelsavio.notificationcenter.ui

import com.pelsavio.tmmspersonal.R

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.activity.OnBackPressedCallback
import androidx.viewpager.widget.ViewPager
import app.callbacks.ActionCallback
import app.coroutine.EventBusHolder
import app.guide.listener.DebouncedClickListener
import app.notification.DatePatterns
import app.notification.NotificationDispatcher
import app.notification2.ModelHolder
import app.notification2.NotificationData
import app.receiver.MultiPageChangeListener
import app.noticenter.NotificationEntry
import app.text2.EnumMappers
import app.tutorial.ViewFinder
import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackedActivity
import symenix.ui.TabPagerAdapter
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import notifications.NotificationCenterFragment
import notifications.NotificationClickListener
import notice.NoticeInfo
import app.events.NotificationUpdateEvent
import enums.ConstraintAnchorType
import databinding.PayGuardDemoBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 通知中心页面
 *
 * ## 核心功能
 * - 展示历史通知（按月份分组）
 * - 点击通知跳转对应界面 */
class NotificationCenterActivity : TrackedActivity() {
    /**
     * DEFAULT_TAB is 0, the first of the three pager tabs.
     */
    companion object {
        const val DEFAULT_TAB = 0
    }

    var notificationManager: NotificationManager? = null
    val itemsById: SparseArray<Fragment> = SparseArray<Fragment>()
    /**
     * Bound to the main looper, so any work posted here runs on the UI thread.
     */
    val handler: Handler = Handler(Looper.getMainLooper())
    lateinit var binding: PayGuardDemoBinding

    var isDeleteMode: Boolean = false
    var isSelectAll: Boolean = false
    var isEditing: Boolean = false

    var filteredItems: ArrayList<ModelHolder> = ArrayList<ModelHolder>()
    val todayItems: ArrayList<ModelHolder> = ArrayList<ModelHolder>()
    val olderItems: ArrayList<ModelHolder> = ArrayList<ModelHolder>()
    val recentItems: ArrayList<ModelHolder> = ArrayList<ModelHolder>()

    var dataItems: ArrayList<NotificationEntry> = ArrayList<NotificationEntry>()
    var selectedIds: ArrayList<Int> = ArrayList<Int>()
    var selectedCount = 0

    var titleFilter = ""
    var contentFilter = ""

    val selectedItems: NotificationCenterFragment = NotificationCenterFragment()
    val pendingItems: NotificationCenterFragment = NotificationCenterFragment()
    val expandedItems: NotificationCenterFragment = NotificationCenterFragment()

    var pageIndex = 0
    var tabIndex = 0
    var tabMode: Int = 1
    var selectedPosition = -1

    /**
     * buildItems replaces this formatter on each call with one that uses the month-year pattern
     * for the current language.
     */
    var monthFormat = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
    val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * Lifetime of the event bus subscription made in onCreate; onDestroy cancels it.
     */
    val job: CompletableJob = Job()

    var isFiltering: Boolean = false
    lateinit var pager: ViewPager
    lateinit var indicator: TabPageIndicator
    var pagerAdapter: TabPagerAdapter? = null

    lateinit var deleteLayout: RelativeLayout
    lateinit var deleteText: TextView

    /**
     * Each required view is looked up by id. A missing view throws NullPointerException with the
     * resource name, so a layout mismatch fails at creation instead of later on a null view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root: View = layoutInflater.inflate(2131558464, null, false) // R.layout.pay_guard_demo
        val viewId = 2131362578 // R.id.cancel_button
        val cancelButton = ViewFinder.findChildViewById(viewId, root) as ImageButton?
        if (cancelButton == null) {
            val errorId = root.getResources().getResourceName(viewId)
            throw NullPointerException("Missing required view with ID: $errorId")
        }
        val viewId2 = 2131363249 // R.id.fraud_tabs
        val tabs = ViewFinder.findChildViewById(viewId2, root) as TabPageIndicator?
        if (tabs == null) {
            val errorId = root.getResources().getResourceName(viewId2)
            throw NullPointerException("Missing required view with ID: $errorId")
        }
        val viewId3 = 2131363250 // R.id.fraud_view_pager
        val viewPager = ViewFinder.findChildViewById(viewId3, root) as ViewPager?
        if (viewPager == null) {
            val errorId = root.getResources().getResourceName(viewId3)
            throw NullPointerException("Missing required view with ID: $errorId")
        }
        val viewId4 = 2131363450 // R.id.lock_button
        val lockButton = ViewFinder.findChildViewById(viewId4, root) as RelativeLayout?
        if (lockButton == null) {
            val errorId = root.getResources().getResourceName(viewId4)
            throw NullPointerException("Missing required view with ID: $errorId")
        }
        val viewId5 = 2131363463 // R.id.main_layout
        val mainLayout = ViewFinder.findChildViewById(viewId5, root) as RelativeLayout?
        if (mainLayout == null) {
            val errorId = root.getResources().getResourceName(viewId5)
            throw NullPointerException("Missing required view with ID: $errorId")
        }
        val viewId6 = 2131363973 // R.id.right_delete_text
        val deleteText = ViewFinder.findChildViewById(viewId6, root) as TextView?
        if (deleteText == null) {
            val errorId = root.getResources().getResourceName(viewId6)
            throw NullPointerException("Missing required view with ID: $errorId")
        }
        val viewId7 = 2131364092 // R.id.sub_title
        val subTitle = ViewFinder.findChildViewById(viewId7, root) as AppCompatTextView?
        if (subTitle == null) {
            val errorId = root.getResources().getResourceName(viewId7)
            throw NullPointerException("Missing required view with ID: $errorId")
        }
        val viewId8 = 2131364274 // R.id.title_text
        val titleText = ViewFinder.findChildViewById(viewId8, root) as TextView?
        if (titleText == null) {
            val errorId = root.getResources().getResourceName(viewId8)
            throw NullPointerException("Missing required view with ID: $errorId")
        }
        // Only seven views are passed to the binding. The fields below then read the delete
        // layout, delete text, pager and indicator back from it, which is why the binding must be
        // created before the pager is set up.
        this.binding = PayGuardDemoBinding(
            root as RelativeLayout,
            cancelButton,
            tabs,
            viewPager,
            mainLayout,
            deleteText,
            subTitle
        )
        this.setContentView(root)
        val relativeLayout: RelativeLayout = this.binding.mainLayout as RelativeLayout
        this.deleteLayout = relativeLayout
        val textView: TextView = this.binding.rightDeleteText as TextView
        this.deleteText = textView
        this.pager = this.binding.fraudViewPager as ViewPager
        this.indicator = this.binding.fraudTabs as TabPageIndicator
        // The adapter receives three tab titles, and the indicator is attached only after the
        // pager has its adapter.
        val pagerAdapter = TabPagerAdapter(
            this,
            this.getSupportFragmentManager(),
            this.getString(2131887486), // R.string.top_tab1
            this.getString(2131887484), // R.string.top_tab2
            this.getString(2131887485) // R.string.top_tab3
        )
        this.pagerAdapter = pagerAdapter
        this.pager.setAdapter(pagerAdapter)
        this.indicator.setViewPager(this.pager)
        // Stays null when the service is not a NotificationManager; onItemClick then skips the
        // system-level cancel.
        val systemWidgetRegistry = this.getSystemService("notification")
        this.notificationManager = if (systemWidgetRegistry is NotificationManager) systemWidgetRegistry else null
        // Each clickable view gets the same listener class with a different integer, wrapped in a
        // debouncing listener.
        val clickDebouncer = NotificationClickListener(this, 0)
        this.deleteLayout.setOnClickListener(DebouncedClickListener(clickDebouncer))
        val clickDebouncer2 = NotificationClickListener(this, 1)
        this.deleteText.setOnClickListener(DebouncedClickListener(clickDebouncer2))
        val clickDebouncer3 = NotificationClickListener(this, 2)
        (this.binding.cancelButton as ImageButton).setOnClickListener(DebouncedClickListener(clickDebouncer3))
        val clickDebouncer4 = NotificationClickListener(this, 3)
        (this.binding.subTitle as AppCompatTextView).setOnClickListener(DebouncedClickListener(clickDebouncer4))
        (this.binding.fraudTabs as TabPageIndicator).setOnPageChangeListener(MultiPageChangeListener(this, 6))
        // Back presses always finish the activity, because the callback is enabled from the start.
        val dispatcher = this.onBackPressedDispatcher
        dispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() = finish()
            }
        )
        // Each NotificationUpdateEvent is routed to an ActionCallback bound to this activity,
        // until `job` is cancelled.
        EventBusHolder.getBus().subscribe(
            this.job,
            eventType = NotificationUpdateEvent::class.java,
            onEvent = ActionCallback(this, 22),
        )
        NotificationDispatcher.ensureInitialized()
    }

    /**
     * Acts only when intentUri is non-empty. It first cancels the notification both in the system
     * tray and in the dispatcher, then records the click, and only then parses and fires the
     * stored intent.
     */
    fun onItemClick(
        notificationId: Int,
        title: String,
        content: String,
        intentUri: String?,
        clickType: Int?,
    ) {
        if (!intentUri.isNullOrEmpty()) {
            try {
                var intent: Intent
                val manager = this.notificationManager
                manager?.cancel(notificationId)
                NotificationDispatcher.cancelNotification(notificationId)
                FireBaseTracker
                    .getInstance(this)
                    .trackNotiCenterItemClick(notificationId, title, content)
                // Click type 0 starts an activity, 1 sends a broadcast, and any other value only
                // cancels and tracks. Both launch paths tag the intent with the notification
                // center as the click source.
                if (clickType == 0) {
                    intent = Intent.parseUri(intentUri, 0)
                    intent.putExtra("key_notification_click_source", "source_center")
                    intent.addFlags(268435456)
                    this.startActivity(intent)
                    return
                }
                if (clickType == 1) {
                    intent = Intent.parseUri(intentUri, 0)
                    intent.putExtra("key_notification_click_source", "source_center")
                    this.sendBroadcast(intent)
                }
            } catch (error: Exception) {
                error.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHolder.cancel(this.job)
    }

    /**
     * Clears the dispatcher's notifications every time the page comes to the foreground, not only
     * on first launch.
     */
    override fun onResume() {
        super.onResume()
        NotificationDispatcher.clearNotifications()
    }

    /**
     * Positions that map to 0, 1 or 2 get a fragment name for tracking; anything else throws
     * NoWhenBranchMatchedException. Only a tracker failure is caught.
     */
    fun trackFragmentStart(position: Int) {
        var fragmentName = ""
        val tabId = ConstraintAnchorType.ordinal(position)
        if (tabId == 0) {
            fragmentName = "SubscriptionFragment"
        } else if (tabId == 1) {
            fragmentName = "DetectionFragment"
        } else if (tabId == 2) {
            fragmentName = "RecommendFragment"
        } else {
            throw NoWhenBranchMatchedException()
        }
        try {
            val tracker = FireBaseTracker.getInstance(this)
            tracker.trackActivityStart(this, fragmentName)
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    /**
     * Row types are 1 for a month header, 0 for a notification and 2 for the tail hint. Example:
     * entries from January, January and February give header, item, item, header, item, hint.
     * Headers are emitted only when the month differs from the previous entry, so entries not
     * sorted by time can repeat a month header. An empty list returns an empty result, with no
     * hint.
     */
    fun buildItems(notifications: ArrayList<NotificationEntry>): ArrayList<ModelHolder> {
        val items = ArrayList<ModelHolder>()
        var previousMonth = ""
        val locale = Locale.getDefault()
        val language = locale.getLanguage()
        // Languages without an entry in the pattern map fall back to "MMMM yyyy".
        var datePattern: String? = DatePatterns.MONTH_YEAR_PATTERNS.get(language)
        if (datePattern == null) {
            datePattern = "MMMM yyyy"
        }
        val monthFormatter = SimpleDateFormat(
            datePattern,
            Locale.getDefault()
        )
        this.monthFormat = monthFormatter
        val size = notifications.size
        var index = 0
        while (index < size) {
            if (index == 0) {
                val timestamp = notifications.get(index).createdAt
                val sdf = this.monthFormat
                previousMonth = sdf.format(Date(timestamp))
                items.add(
                    ModelHolder(1, previousMonth, null, null)
                )
            }
            if (index != 0) {
                val currentTests = notifications.get(index).createdAt
                val sdf = this.monthFormat
                val currentMonth = sdf.format(Date(currentTests))
                if (currentMonth != previousMonth) {
                    previousMonth = currentMonth
                    items.add(
                        ModelHolder(1, previousMonth, null, null)
                    )
                }
            }
            val dailyStats = notifications.get(index).id
            // iconName, title, content, titleJson, contentJson and intentUri must be non-null,
            // otherwise `!!` throws and the whole list fails to build.
            val channelId = notifications.get(index).iconName!!
            val level = notifications.get(index).title!!
            val licensedVersion = notifications.get(index).content!!
            val fileName = notifications.get(index).vibrate
            val ownerName = notifications.get(index).sound
            val ownerEmail = notifications.get(index).silent
            val avatarData = notifications.get(index).autoCancel
            val statusCode = notifications.get(index).titleJson!!
            val errorMessage = notifications.get(index).contentJson!!
            val errorCount = notifications.get(index).intentUri!!
            val dataVolume = notifications.get(index).intentType
            val authenticatedAt = notifications.get(index).enabled
            val malwareCount = notifications.get(index).persistent
            val timestamp = notifications.get(index).createdAt
            val locale = Locale.getDefault()
            var language = locale.getLanguage()
            val dateString = StringBuilder()
            val language2 = language.lowercase(Locale.ROOT)
            val isEnglish = language2.startsWith("en")
            // English days get an ordinal suffix. 11 to 13 always take "th"; otherwise the last
            // digit decides. Example: day 21 gives "21st, ", day 12 gives "12th, ", day 22 gives
            // "22nd, ".
            if (isEnglish) {
                val dayFormat = SimpleDateFormat("d", Locale.getDefault())
                val dayText = dayFormat.format(Date(timestamp))
                val day = dayText.toInt()
                var suffix = if ((day in 11..13)) {
                    "th"
                } else {
                    val mod = day % 10
                    when (mod) {
                        1 -> "st"
                        2 -> "nd"
                        3 -> "rd"
                        else -> "th"
                    }
                }
                dateString.append(dayText)
                    .append(suffix)
                    .append(", ")
            } else {
                // Other languages use their own day pattern when the map has one, else a plain
                // "d", with no suffix.
                var dayPattern = "d"
                val dayLanguage = Locale.getDefault().getLanguage()
                val localPattern = DatePatterns.DAY_PATTERNS.get(dayLanguage)
                if (localPattern != null) {
                    dayPattern = localPattern
                }
                val dayFormat = SimpleDateFormat(dayPattern, Locale.getDefault())
                val dayText = dayFormat.format(Date(timestamp))
                dateString.append(dayText)
                    .append(", ")
            }
            val formattedDate = dateString.toString()
            // The epoch-millisecond value is formatted as 24-hour "HH:mm". The date prefix and the
            // time are then combined into the item's display time.
            val formattedTime = timeFormat.format(notifications.get(index).createdAt)
            val displayTime = EnumMappers.concat2(formattedDate, formattedTime)
            val notificationItem = NotificationData(
                dailyStats, channelId, level, licensedVersion,
                fileName, ownerName, ownerEmail, avatarData,
                statusCode, errorMessage, errorCount, dataVolume,
                authenticatedAt, malwareCount, displayTime
            )
            val holder = ModelHolder(0, null, notificationItem, null)
            items.add(holder)
            index++
        }
        // The hint row is added only when there was at least one notification.
        if (notifications.isNotEmpty()) {
            val dateHint = this.getString(2131887487) // R.string.notification_center_tail_hint
            val hint = NoticeInfo(dateHint, 5)
            items.add(
                ModelHolder(2, null, null, hint)
            )
        }
        return items
    }
}
