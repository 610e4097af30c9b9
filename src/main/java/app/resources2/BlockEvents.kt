/*
 * Records decisions to block or rate a URL. Each call is throttled per URL, feeds the shared usage
 * accumulator, stores a PackageReportEntry in pendingRequests and reports to the tracking
 * counters, and it can also post a rating event to the event bus. blockUrl and rateUrl are
 * @Synchronized top-level functions, so they share one lock on the file's class and serialize
 * their use of the shared caches. blockUrl also writes a history item through recordBlockedUrl and
 * branches its reporting on blockedType; rateUrl does anything only when a category check passes.
 */
package app.resources2

import android.content.Context
import android.text.TextUtils
import app.database.migration.UsageManager
import app.locator.ServiceLocator
import app.dispatch3.TaskRunnable
import app.guard.UsageAccumulator
import wtpmodel.HistoryItem
import app.log.AppGlobals
import app.log.LruCache2
import app.log.Logger2
import app.fraud.WtpRepository
import app.task2.WtpHelper
import app.task4.ForegroundMonitor
import app.trust.model.PackageReportEntry
import app.trust.model.WtpServerRatingEvent
import category.CategorySelection
import com.pelsavio.android.base.accessibility.ChildAccessibilityBase
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.SpecialImStatsTracker
import com.pelsavio.tmmssuite.tracker.TrackerCounters
import com.pelsavio.tmmssuite.tracker.TrackerUtils
import com.pelsavio.tmmssuite.wtp.accessibility.IMAccessibility
import reputation.ReputationDetail
import org.greenrobot.eventbus.EventBus
import java.util.Date
import java.util.UUID

/**
 * Shared usage accumulator: blockUrl passes 1 and rateUrl passes 0 as the last argument.
 */
@JvmField
val gate = UsageAccumulator()

/**
 * Per-URL time of the last rating, read and written only by rateUrl for its 5 second throttle.
 */
@JvmField
val lastRatingTimes: LruCache2 = LruCache2(128, true)

/**
 * Per-URL time of the last block, read and written only by blockUrl for its 5 second throttle.
 */
@JvmField
val lastBlockTimes: LruCache2 = LruCache2(128, true)

/**
 * Keyed by URL and written by both functions with the latest PackageReportEntry.
 */
@JvmField
val pendingRequests: LruCache2 = LruCache2(256, false)

@Synchronized
fun blockUrl(
    context: Context, via: Boolean,
    packageName: String, url: String, reputation: ReputationDetail
) {
    val now = System.currentTimeMillis()
    // A missing entry reads as 0, so the first block of a URL proceeds. Example: a last block at
    // 10000 ms and now at 13000 ms gives 3000 < 5000, so the call returns; at 15000 ms it
    // proceeds.
    val prev = lastBlockTimes[url] as Long? ?: 0L
    if (Math.abs(now - prev) < 5000L) {
        return
    }

    // History is written only after the throttle passes, so a throttled call records nothing at
    // all.
    recordBlockedUrl(url, packageName, reputation)

    val ctx = AppGlobals.appContext
    if (ctx != null) {
        val usage = UsageManager(ctx.applicationContext, app.task4.TaskExecutors.getInstance())
        usage.selectRepository(2)
        gate.recordUsage(usage, packageName, 1)
    }

    // The timestamp is stored only after the history and usage steps, so the next 5 second window
    // is counted from this call.
    lastBlockTimes[url] = now

    val historyEntry = PackageReportEntry(reputation, packageName, url, false)
    pendingRequests[url] = historyEntry

    // Blocks post with padlockStatus 0 and ratings with 1; hook is im only for a non-empty package
    // that IMAccessibility recognises.
    if (ABTest.isFeedbackUrlRatingTclog()) {
        val scheme = if (url.startsWith("https://")) "https" else "http"
        val hook = if (TextUtils.isEmpty(packageName) || !IMAccessibility.isIM(packageName)) "browser" else "im"
        postRatingEvent(packageName, url, reputation, scheme, hook, 0)
    }

    // Empty or non-IM packages count as browser traffic, with a score of 71 passed as a flag. IM
    // packages are counted only when no foreground package is known, when the package is
    // foreground, or when it matches the current package.
    if (TextUtils.isEmpty(packageName) || !IMAccessibility.isIM(packageName)) {
        TrackerCounters.countBrowserUrl(via, 71 == reputation.score)
    } else {
        val currPackage = ForegroundMonitor.currentPackage
        if (TextUtils.isEmpty(currPackage)
            || ChildAccessibilityBase.isForeground(packageName)
            || currPackage == packageName
        ) {
            TrackerCounters.countImApp(packageName)
            TrackerCounters.countImHost(packageName)
        }
    }

    val activity = reputation.category.toString()
    val blockedType = reputation.blockedType
    // Types 0 and 2 take the WRS reporting path and types 1 and 3 the PC path; any other type
    // reports nothing here.
    when (blockedType) {
        0, 2 -> {
            Logger2.info("url blocked by WRS: " + reputation.blockedType)
            TrackerCounters.countVpnUrlMatch(via)
            // Category 95 is sent as a ransomware event instead of the usual WTP event.
            if (95 == reputation.category) {
                TrackerUtils.reportRansomwareEvent(context, "url", url)
            } else {
                TrackerUtils.reportWtpEvent(context, url, activity)
            }
        }
        1, 3 -> {
            Logger2.info("url blocked by PC:" + reputation.blockedType)
            TrackerCounters.countBrowserUrlExtra(via)
            TrackerUtils.reportParentalControlEvent(context, url, activity)
        }
    }

    val specialStats = SpecialImStatsTracker
    specialStats.countSent(packageName)
    specialStats.countReceived(packageName)
}

@Synchronized
fun rateUrl(
    reputation: ReputationDetail,
    packageName: String,
    url: String,
    feedbackFlag: Boolean
) {
    // Nothing runs unless one of the category checks passes. The remaining steps mirror blockUrl
    // with their own timestamp cache, but without block history or per-type reporting.
    if (CategorySelection.isAllowedCategory() || CategorySelection.isBlockedCategory()) {
        val now = System.currentTimeMillis()
        val prev = lastRatingTimes[url] as Long? ?: 0L
        if (Math.abs(now - prev) < 5000L) {
            return
        }

        TrackerCounters.countBrowserUrl(feedbackFlag, 71 == reputation.score)

        val ctx = AppGlobals.appContext
        if (ctx != null) {
            val usage = UsageManager(ctx.applicationContext, app.task4.TaskExecutors.getInstance())
            usage.selectRepository(2)
            gate.recordUsage(usage, packageName, 0)
        }

        lastRatingTimes[url] = now

        val historyEntry = PackageReportEntry(reputation, packageName, url, false)
        pendingRequests[url] = historyEntry

        if (ABTest.isFeedbackUrlRatingTclog()) {
            val scheme = if (url.startsWith("https://")) "https" else "http"
            val hook = if (TextUtils.isEmpty(packageName) || !IMAccessibility.isIM(packageName)) "browser" else "im"
            postRatingEvent(packageName, url, reputation, scheme, hook, 1)
        }

        SpecialImStatsTracker.countSent(packageName)
    }
}

fun postRatingEvent(
    packageName: String,
    url: String,
    reputation: ReputationDetail,
    protocol: String,
    hook: String,
    padlockStatus: Int
) {
    Logger2.debug(
        "HistoryUtil",
        "Sending WtpServerRatingEvent: url=" + url + ", pkg=" + packageName +
                ", category=" + reputation.category + ", score=" + reputation.score +
                ", hook=" + hook + ", padlockStatus=" + padlockStatus
    )
    val event = WtpServerRatingEvent(
        url,
        protocol,
        packageName,
        reputation.category,
        reputation.score,
        hook,
        padlockStatus
    )
    EventBus.getDefault().post(event)
    Logger2.debug("HistoryUtil", "WtpServerRatingEvent posted to EventBus")
}

fun recordBlockedUrl(
    url: String, packageName: String, reputation: ReputationDetail
) {
    ServiceLocator.getInstance() as WtpHelper
    val repo = WtpRepository.instance
    val blockedType = reputation.blockedType
    val category = reputation.category
    val risk = reputation.risk
    // Each history item gets a fresh random request id and the current time, and is handed to the
    // repository's runOnExecutor inside a TaskRunnable tagged 3.
    val requestId = UUID.randomUUID().toString()
    val timestampMillis = Date().time
    val r_id = 3
    val resultId = 0
    val historyItem = HistoryItem(blockedType, category, risk, resultId, timestampMillis, requestId, url, packageName)
    val task = TaskRunnable(repo, historyItem, r_id)
    repo.runOnExecutor(task)
}
