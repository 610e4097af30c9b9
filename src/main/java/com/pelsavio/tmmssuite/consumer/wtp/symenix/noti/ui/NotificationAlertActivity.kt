/*
 * Shows a dialog-sized alert for one app that collects risky URLs reported under a single
 * notification key. onCreate binds the views, sizes and pads the window, and records the first
 * alert from the intent extras. It then registers on EventBus and, under the PendingEvents.pending
 * lock, adds the queued events for that key and marks the entry attached. Later PackageInfo2
 * events with a matching label arrive on the main thread and go through addNotification. Every
 * addition calls refreshAlert, which merges all collected risk levels into one title and pushes a
 * copy of urls to the list adapter.
 */
package com.pelsavio.tmmssuite.consumer.wtp.symenix.noti.ui

import app.sellerel.FeatureCardAdapter
import app.alert.model.NotificationAlertModel
import app.log.Logger2
import app.pkg.PendingEvents
import app.pkg.PackageInfo2
import app.pkg.RiskType
import app.tutorial.ViewFinder
import app.notification.ui.AlertClickListener
import app.log.AppGlobals
import app.util.AppUtils
import app.callblock3.toThreatLevel
import com.pelsavio.tmmssuite.tracker.BaseActivity
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.B1_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NotificationAlertActivity : BaseActivity() {

    lateinit var binding: B1_2
    var adapter: FeatureCardAdapter? = null
    lateinit var urlLayoutManager: LinearLayoutManager
    /**
     * Keeps the raw extra, including any '|' suffix, and is the value matched against event labels
     * and PendingEvents keys, unlike the trimmed sourceId.
     */
    var notificationKey: String? = ""
    var sourceId: String = ""
    /**
     * Filled only when the first alert from the extras is accepted; refreshAlert writes it into
     * the name view on every refresh.
     */
    var appName: String = ""
    /**
     * data and urls grow in step: each accepted alert appends one URL to urls and one model to
     * data.
     */
    val data: ArrayList<NotificationAlertModel> = ArrayList()
    val urls: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features have to be requested before content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(1)
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(2131558463, null, false)
        // Bind the layout's views; a missing required view aborts with its resource name
        var missingId = 2131362558
        val inflated: B1_2? = run bind@{
            // Some views are only checked for presence and are not kept in the binding, but their
            // absence still aborts creation.
            if (ViewFinder.findViewById(2131362558, root) as ImageView? == null) return@bind null
            missingId = 2131362717
            val appIcon = ViewFinder.findViewById(2131362717, root) as ImageView? ?: return@bind null
            missingId = 2131362922
            if (ViewFinder.findViewById(2131362922, root) as LinearLayout? == null) return@bind null
            missingId = 2131363021
            if (ViewFinder.findViewById(2131363021, root) as LinearLayout? == null) return@bind null
            missingId = 2131363407
            val urlList = ViewFinder.findViewById(2131363407, root) as RecyclerView? ?: return@bind null
            missingId = 2131363477
            if (ViewFinder.findViewById(2131363477, root) as RelativeLayout? == null) return@bind null
            missingId = 2131363918
            val appNameText = ViewFinder.findViewById(2131363918, root) as TextView? ?: return@bind null
            missingId = 2131363964
            val leftAction = ViewFinder.findViewById(2131363964, root) as TextView? ?: return@bind null
            missingId = 2131363965
            val rightAction = ViewFinder.findViewById(2131363965, root) as TextView? ?: return@bind null
            missingId = 2131364102
            val titleText = ViewFinder.findViewById(2131364102, root) as AppCompatTextView? ?: return@bind null
            missingId = 2131364133
            if (ViewFinder.findViewById(2131364133, root) as TextView? == null) return@bind null
            B1_2().also {
                // The root is cast to RelativeLayout, so a layout with another root type fails
                // here with a ClassCastException.
                it.a = root as RelativeLayout
                it.b = appIcon
                it.d = urlList
                it.c = appNameText
                it.e = leftAction
                it.f = rightAction
                it.g = titleText
            }
        }
        if (inflated == null) {
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
        }
        binding = inflated
        setContentView(binding.a as RelativeLayout)
        // Padding is 5% of the screen width on each side, e.g. a 1080 px wide screen gives 1080 *
        // 0.1 / 2 = 54.0, so 54 px.
        val alertWidthRatio = AppUtils.getScreenWidth(this) * 0.1 / 2
        val layoutParams = window.attributes
        layoutParams.width = -1
        layoutParams.height = -2
        val content = window.decorView
        val intRatio = alertWidthRatio.toInt()
        content.setPadding(intRatio, intRatio, intRatio, intRatio)
        // The changed attributes take effect only once they are assigned back to the window.
        window.attributes = layoutParams
        this.urlLayoutManager = LinearLayoutManager(this)
        (binding.f as TextView).setOnClickListener(AlertClickListener(this, 0))
        (binding.e as TextView).setOnClickListener(AlertClickListener(this, 1))
        val extras = intent?.extras
        if (extras != null) {
            var key = extras.getString("notification_key")
            notificationKey = key
            if (!(key == null || key.length == 0)) {
                key = try {
                    // For "abc|7", sourceId and key both become "abc". Without a '|', indexOf
                    // gives -1, substring throws, and key stays whole while sourceId stays "".
                    val trimmed = key.substring(0, key.indexOf('|'))
                    this.sourceId = trimmed
                    trimmed
                } catch (e: Exception) {
                    e.printStackTrace()
                    key
                }
            }
            val packageName = extras.getString("package_name")
            // This local name shadows the field, which is set only when the first alert is
            // accepted below.
            val appName = app.util.AppUtils.getAppName(packageName)
            val riskInt = extras.getInt("rating_int")
            val riskTypeInt = extras.getInt("type_int")
            val url = extras.getString("url")
            // Key, package name and URL must all be non-empty; otherwise nothing is shown until
            // matching events arrive.
            if (!key.isNullOrEmpty() && !packageName.isNullOrEmpty() && !url.isNullOrEmpty()) {
                this.appName = appName
                this.urls.add(url)
                this.data.add(NotificationAlertModel(riskInt, riskTypeInt, packageName, url))
                refreshAlert(packageName)
            }
        }
        EventBus.getDefault().register(this)
        // Holding the map's lock while reading keeps this from running at the same time as other
        // code synchronized on PendingEvents.pending.
        synchronized(PendingEvents.pending) {
            val pendingData = PendingEvents.pending[notificationKey]
            pendingData?.let {
                val events = it.events.iterator()
                while (events.hasNext()) {
                    val event = events.next()
                    // Only events whose enabled flag is false are added from the pending queue.
                    if (!event.enabled) {
                        this.addNotification(event)
                    }
                }
                it.attached = true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAttachEvent(event: PackageInfo2) {
        // Compares against the full untrimmed key, not sourceId.
        if (event.label == notificationKey) {
            Logger2.log("NotificationAlertActivity", "onAttachEvent, event url = " + event.path)
            addNotification(event)
        }
    }

    fun addNotification(event: PackageInfo2) {
        // A null path throws here, before anything is added to either list.
        urls.add(event.path!!)
        val url = event.path
        val type = event.uid
        val packageName = event.packageName
        val riskInt = event.versionCode
        // The model is built from versionCode as the rating and uid as the type, in the same
        // argument order as the extras path in onCreate.
        data.add(NotificationAlertModel(riskInt, type, packageName, url))
        refreshAlert(packageName)
    }

    fun refreshAlert(packageName: String) {
        val level = RiskType.DANGEROUS
        val levels = HashSet<RiskType>()
        var riskType = level
        // When all items share one level, riskType is left holding that level from the last item.
        for (item in data) {
            riskType = toThreatLevel(item.category, item.ratingLevel)
            levels.add(riskType)
        }
        // levels is empty only when data is empty. finish() is then requested, but the method
        // still runs on with DANGEROUS to fill the views.
        riskType = if (levels.size < 1) {
            finish()
            riskType
        } else {
            if (levels.size <= 1) {
                riskType
            } else {
                // Mixed levels pick the strongest, e.g. {SUSPICIOUS, RANSOMWARE} gives RANSOMWARE
                // and {SUSPICIOUS, DANGEROUS} gives DANGEROUS. Any other mix gives SUSPICIOUS.
                if (levels.contains(RiskType.RANSOMWARE)) {
                    RiskType.RANSOMWARE
                } else if (levels.contains(RiskType.DANGEROUS)) {
                    level
                } else {
                    RiskType.SUSPICIOUS
                }
            }
        }

        // Strings are chosen by the declaration order of RiskType
        val dialogString = when (riskType.ordinal) {
            // Any ordinal other than 0, 1 or 2 throws NoWhenBranchMatchedException.
            0 -> getString(2131888197)
            1 -> getString(2131888198)
            2 -> getString(2131886487)
            else -> throw NoWhenBranchMatchedException()
        }
        // notification_scan_alert_title
        (binding.g as AppCompatTextView).text = (String.format(getString(2131887539), *arrayOf(dialogString)))
        // If the package cannot be looked up or its icon cannot be loaded, the error is printed,
        // the icon keeps its old image, and the name and list still update.
        try {
            val pinfo = packageManager.getPackageInfo(packageName, 512)
            (binding.b as ImageView).setImageDrawable(AppUtils.scaleDrawable(
                AppGlobals.appContext,
                pinfo!!.applicationInfo!!.loadIcon(packageManager),
                48))
        } catch (e2: Exception) {
            e2.printStackTrace()
        }

        (binding.c as TextView).text = appName
        // The adapter is built once around the live urls list. Later refreshes replace its source
        // with a fresh copy instead.
        if (adapter == null) {
            adapter = FeatureCardAdapter(this, urls)
        }
        adapter?.let { adapter ->
            if (!urls.isEmpty()) {
                adapter.source = ArrayList(urls)
                adapter.notifyDataSetChanged()
            }
        }
        (binding.d as RecyclerView).adapter = this.adapter
        (binding.d as RecyclerView).layoutManager = this.urlLayoutManager
        // The adapter and layout manager are reassigned on every refresh, then notified again.
        adapter?.notifyDataSetChanged()
    }
}
