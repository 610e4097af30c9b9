/*
 * ViewModel that holds the current MitaRixBuckets in LiveData and owns a private EventBus. All
 * three subscriptions share one job, which onCleared unregisters. An AppLockPage on the private
 * bus makes EventHandlerLambda rebuild the buckets, and filterIgnoredItems drops items whose title
 * equals the event key and records that key as ignored. ScanEvent and AppPackage on the shared bus
 * both fall into the handler's non-zero branch, which calls startBackgroundWork to run a
 * FixCheckCollector on a new thread.
 */
package app.mitarix

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.work.B_2
import app.callbacks.TaskRunnable
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.log.AppGlobals
import app.ui.theme.FixCheckCollector
import app.sylaria.MitaRixBuckets
import app.sylaria.MitaRixChecker
import app.sylaria.ActionItem
import app.packages.AppPackage
import app.packages.ScanEvent
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import app.context.ContextHolder

/**
 * ViewModel for the Things To Fix screen.
 *
 * Subscribes to AppLockPage events on its own EventBus and to ScanEvent and AppPackage
 * events on the shared EventBus; the latter two launch FixCheckCollector work.
 */
class MitaRixViewModel : ViewModel() {

    /**
     * Holds no value until the AppLockPage handler first posts a rebuilt MitaRixBuckets.
     */
    val events = MutableLiveData<MitaRixBuckets>()
    /**
     * A separate bus instance, so only code that posts to this view model's eventBus can trigger
     * the AppLockPage handler.
     */
    val eventBus = EventBus()
    private val job: CompletableJob = Job()

    init {
        EventBus.subscribe(
            eventBus,
            job,
            null,
            AppLockPage::class.java,
            EventHandlerLambda(this, 0),
            2
        )

        // Modes 1 and 2 both reach the handler's else branch, so ScanEvent and AppPackage have the
        // same effect.
        EventBus.subscribe(
            EventBusHolder.instance(),
            job,
            null,
            ScanEvent::class.java,
            EventHandlerLambda(this, 1),
            2
        )

        EventBus.subscribe(
            EventBusHolder.instance(),
            job,
            null,
            AppPackage::class.java,
            EventHandlerLambda(this, 2),
            2
        )
    }

    override fun onCleared() {
        // Unregistering the shared job covers all three subscriptions made in init.
        EventBusHolder.unregister(job)
    }

    fun startBackgroundWork() {
        val workers = arrayOf<B_2>(
            FixCheckCollector(ContextHolder(this, 1))
        )
        // Each ScanEvent or AppPackage event starts a new thread; nothing here joins, reuses or
        // limits these threads.
        Thread(TaskRunnable(workers, 6)).start()
    }

    companion object {
        /**
         * Returns the items of [bucket] whose id differs from [key]. Items matching [key] are
         * left out, and the ignore of that key is stored, tracked with FireBase and, for some
         * keys, reported to telemetry. Returns an empty list when [bucket] is null.
         *
         * @param viewModel the view model instance (unused)
         * @param key the key to match against item ids
         * @param bucket the items to filter
         * @return the items that do not match [key]
         */
        @JvmStatic
        fun filterIgnoredItems(
            @Suppress("UNUSED_PARAMETER") viewModel: MitaRixViewModel,
            key: String?,
            bucket: ArrayList<ActionItem>?
        ): ArrayList<ActionItem> {
            // A null bucket skips all side effects and falls through to the empty list returned at
            // the end.
            if (bucket != null) {
                val result = ArrayList<ActionItem>()
                val iter = bucket.iterator()
                while (iter.hasNext()) {
                    val item = iter.next()
                    // Matching uses the item's title with Kotlin ==, so a null key drops items
                    // with a null title. Example: bucket [title "LockScreen", title "UsbDebug"]
                    // with key "LockScreen" returns only the "UsbDebug" item and sets
                    // is_lock_screen_ignored.
                    if (item.title != key) {
                        result.add(item)
                        continue
                    }

                    // Side effects run once per matching item, not once per call. Duplicate
                    // titles, or the handler's three calls over the pending, fixed and ignored
                    // buckets, can store and track the same key more than once.
                    val firebaseTracker = FireBaseTracker
                        .getInstance(AppGlobals.appContext)
                    // A null key, or a key not listed below, still drops the matching items but
                    // stores and tracks nothing.
                    if (key != null) {
                        when (key) {
                            "WiFiChecker" -> {
                                // Each key has its own ignored flag in the store. Only
                                // WiFiChecker, SymeNix and EvriVo also report to telemetry.
                                MitaRixChecker.store
                                    .putBoolean("is_wifi_checker_ignored", true)
                                firebaseTracker.trackMitaRixIgnoreClick("wifi_checker")
                                TelemetryCollectionManager.wifiCheckerIgnore()
                            }
                            "ParentControl" -> {
                                MitaRixChecker.store
                                    .putBoolean("is_parent_control_ignored", true)
                                firebaseTracker.trackMitaRixIgnoreClick("parental_control")
                            }
                            "UnknownSource" -> {
                                MitaRixChecker.store
                                    .putBoolean("is_unknown_source_ignored", true)
                                firebaseTracker.trackMitaRixIgnoreClick("source_unknown")
                            }
                            "LockScreen" -> {
                                MitaRixChecker.store
                                    .putBoolean("is_lock_screen_ignored", true)
                                firebaseTracker.trackMitaRixIgnoreClick("lock_screen")
                            }
                            "UsbDebug" -> {
                                MitaRixChecker.store
                                    .putBoolean("is_usb_debug_ignored", true)
                                firebaseTracker.trackMitaRixIgnoreClick("usb_debug")
                            }
                            "Ldp" -> {
                                MitaRixChecker.store
                                    .putBoolean("is_ldp_ignored", true)
                                firebaseTracker.trackMitaRixIgnoreClick("ldp")
                            }
                            "NotificationPermission" -> {
                                MitaRixChecker.store
                                    .putBoolean("is_notification_permission_ignored", true)
                                firebaseTracker.trackMitaRixIgnoreClick("notification_permission")
                            }
                            "SymeNix" -> {
                                MitaRixChecker.store
                                    .putBoolean("is_fraud_buster_ignored", true)
                                firebaseTracker.trackMitaRixIgnoreClick("fraud_buster")
                                TelemetryCollectionManager.symeNixIgnore()
                            }
                            "EvriVo" -> {
                                MitaRixChecker.store
                                    .putBoolean("is_pay_guard_ignored", true)
                                firebaseTracker.trackMitaRixIgnoreClick("pay_guard")
                                TelemetryCollectionManager.evriVoIgnore()
                            }
                            "FacebookPrivacy" -> {
                                MitaRixChecker.store
                                    .putBoolean("is_facebook_privacy_ignored", true)
                                firebaseTracker.trackMitaRixIgnoreClick("facebook")
                            }
                            "TwitterPrivacy" -> {
                                MitaRixChecker.store
                                    .putBoolean("is_twitter_privacy_ignored", true)
                                firebaseTracker.trackMitaRixIgnoreClick("twitter")
                            }
                        }
                    }
                }
                // The input bucket is left unchanged; callers receive a new list.
                return result
            }
            return ArrayList<ActionItem>()
        }
    }
}
