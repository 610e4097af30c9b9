package app.background

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Trace
import androidx.appcompat.widget.B1_2
import collections.RequestMap
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.exoplayer2.util.FlagSet
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.gms.common.util.PlatformVersion
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.messaging.EnhancedIntentService
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException
import com.tencent.mmkv.MMKV
import components.ComponentEntry
import components.PatternHolder
import configfetch.ConfigCache
import configfetch.ConfigSnapshot
import configfetch.FetchHandler
import events.Event
import events.EventSink
import executors.TaskExecutor
import failure.FailRecovery
import future.CompletionCallback
import future.FailCallback
import future.Promise
import future.ThenCallback
import java.util.Date
import java.util.HashMap
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref
import com.pelsavio.tmmssuite.core.sys.Logger
import platform.PlatformInfoExtractor
import com.google.firebase.remoteconfig.FirebaseRemoteConfig as RemoteConfigClient
import tracing.CallSite
import versions.LibraryVersion
import com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime

/**
 * Shared callback implementation; [kind] selects which behaviour each callback method runs.
 */
class TaskDispatcher(
    val primary: Any?,
    val secondary: Any?,
    val kind: Int,
) :
    OnCompleteListener<Any?>,
    PatternHolder,
    SynchronizationGuard.CriticalSection<Any?>,
    ListenerSet.Event<AnalyticsListener>,
    ListenerSet.IterationFinishedEvent<AnalyticsListener>,
    DefaultTrackSelector.TrackInfo.Factory<Nothing>,
    Continuation<Any?, Any?>,
    SuccessContinuation<Any?, ConfigSnapshot>,
    EventSink,
    CompletionCallback
{
    // Only kind 3 takes an Iterable as secondary; every other kind that reaches here must carry a
    // HashMap, or the cast throws ClassCastException.
    override fun execute(): Any? {
        when (this.kind) {
            3 -> return Uploader.e(primary as Uploader, secondary as Iterable<*>)
            else -> return Uploader.h(primary as Uploader, secondary as HashMap<*, *>)
        }
    }

    // Records a fetch outcome in the handler's metadata and always returns the same task, so the
    // result is unchanged for later steps. A failed task with no exception records nothing.
    private fun recordFetchResult(task: Task<*>): Task<*> {
        val fetchHandler = primary as FetchHandler
        val date = secondary as Date
        if (task.isSuccessful) {
            val metadata = fetchHandler.metadata
            // Status -1 and the given date's millis go into one editor while the metadata lock is
            // held, so they are applied together.
            synchronized(metadata.lock) {
                val sharedPreferences = metadata.prefs
                val edit = sharedPreferences.edit()
                    .putInt("last_fetch_status", -1)
                val time = date.time
                val edit2 = edit.putLong("last_fetch_time_in_millis", time)
                edit2.apply()
                return task
            }
        }
        val exception: Exception? = task.exception
        if (exception == null) {
            return task
        }
        // A throttled fetch is recorded separately from every other failure.
        if (exception is FirebaseRemoteConfigFetchThrottledException) {
            fetchHandler.metadata.markThrottled()
        } else {
            fetchHandler.metadata.markFailed()
        }
        return task
    }

    // Each kind picks the collector method and the type it expects in secondary. Any kind without
    // a branch falls to the VideoSize case, so a wrong kind fails at the cast.
    override fun invoke(listener: AnalyticsListener) {
        when (this.kind) {
            5 -> DefaultAnalyticsCollector.z(primary as EventTime, secondary as AudioAttributes, listener)
            6 -> DefaultAnalyticsCollector.Z(primary as EventTime, secondary as PlaybackParameters, listener)
            8 -> DefaultAnalyticsCollector.c0(primary as EventTime, secondary as CueGroup, listener)
            9 -> DefaultAnalyticsCollector.D(primary as EventTime, secondary as Player.Commands, listener)
            10 -> DefaultAnalyticsCollector.n(primary as EventTime, secondary as TrackSelectionParameters, listener)
            11 -> DefaultAnalyticsCollector.g0(primary as EventTime, secondary as List<*>, listener)
            12 -> DefaultAnalyticsCollector.T(primary as EventTime, secondary as Tracks, listener)
            13 -> DefaultAnalyticsCollector.F(primary as EventTime, secondary as DeviceInfo, listener)
            14 -> DefaultAnalyticsCollector.X(primary as EventTime, secondary as Metadata, listener)
            else -> DefaultAnalyticsCollector.M(primary as EventTime, secondary as VideoSize, listener)
        }
    }

    // Every event goes to primary first, then to secondary. If primary throws, secondary never
    // sees that event.
    override fun accept(event: Event) {
        (primary as EventSink).accept(event)
        (secondary as EventSink).accept(event)
    }

    // The cast only satisfies the Factory<Nothing> signature; list elements are not checked at
    // runtime.
    @Suppress("UNCHECKED_CAST")
    override fun create(rendererIndex: Int, group: TrackGroup?, formatSupports: IntArray?): List<Nothing> {
        when (this.kind) {
            16 -> return DefaultTrackSelector.b(primary as DefaultTrackSelector.Parameters, secondary as IntArray, rendererIndex, group, formatSupports) as List<Nothing>
            else -> return DefaultTrackSelector.e(primary as DefaultTrackSelector.Parameters, secondary as String?, rendererIndex, group, formatSupports) as List<Nothing>
        }
    }

    // The incoming result is ignored. The cache gets a completed task for the snapshot, and the
    // same snapshot is returned. The write happens while holding the cache's own monitor.
    override fun then(result: Any?): Task<ConfigSnapshot> {
        synchronized(primary as ConfigCache) {
            (primary as ConfigCache).cachedTask = Tasks.forResult(secondary as ConfigSnapshot)
            return Tasks.forResult(secondary as ConfigSnapshot)
        }
    }

    override fun onCompleted(error: Exception?, result: Any?, callSite: CallSite?) {
        when (this.kind) {
            // Chaining: an upstream error passes straight through. Otherwise the promise returned
            // by thenCallback decides the outcome, and a throw from the callback completes with
            // that exception.
            27 -> {
                val thenCallback = secondary as ThenCallback
                val promise = primary as Promise
                if (error != null) {
                    promise.complete(error, null, callSite)
                    return
                }
                val next: Promise
                try {
                    next = thenCallback.then(result)
                } catch (e: Exception) {
                    promise.complete(e, null, callSite)
                    return
                }
                promise.completeFrom(next, callSite)
            }
            else -> {
                val recovery = secondary as FailRecovery
                val promise = primary as Promise
                if (error == null) {
                    promise.complete(error, result, callSite)
                    return
                }
                val next: Promise
                try {
                    (recovery.callback as FailCallback).onFailure(error)
                    next = Promise(null)
                } catch (e: Exception) {
                    promise.complete(e, null, callSite)
                    return
                }
                promise.completeFrom(next, callSite)
            }
        }
    }

    override fun onComplete(task: Task<Any?>) {
        when (this.kind) {
            // Every entry is refreshed before the outcome is checked, so values update even when
            // the fetch failed. The callback gets the integrity_key read before the loop, or null
            // on failure.
            0 -> {
                val configRef = primary as Ref.ObjectRef<*>
                val callback = secondary as Function1<String?, *>
                val client = configRef.element as RemoteConfigClient
                val str: String? = client.getString("integrity_key")
                val entries = RemoteConfigDefaults.defaults
                for (entry in entries) {
                    val e: String? = client.getString(entry.configKey)
                    val store: MMKV = RemoteConfigManager2.editedKeysStore
                    val str2: String = entry.configKey
                    // If editedKeysStore holds the key, or the entry is already
                    // flagged, the entry stays flagged and takes the stored value (null default)
                    // instead of the remote string.
                    if (store.containsKey(str2) || entry.isEdited) {
                        entry.isEdited = true
                        entry.value = store.decodeString(str2, null)
                    }
                    else {
                        entry.value = e
                    }
                }
                // Called once after all entries have changed, not once per entry.
                RemoteConfigDefaults.saveCurrentData()
                if (task.isSuccessful) {
                    RemoteConfigManager2.fetchSucceeded = true
                    Logger.info("RemoteConfigMgr", "Fetch Successful.")
                    callback.invoke(str)
                } else {
                    Logger.debug("RemoteConfigMgr", "Fetch Failed(1).")
                    callback.invoke(null)
                }
            }
            // Same refresh as kind 0, but the callback only receives true or false.
            1 -> {
                val configRef = primary as Ref.ObjectRef<*>
                val function = secondary as Function1<Boolean, *>
                val entries = RemoteConfigDefaults.defaults
                for (entry in entries) {
                    val client = configRef.element as RemoteConfigClient
                    val e = client.getString(entry.configKey)
                    val store = RemoteConfigManager2.editedKeysStore
                    if (store.containsKey(entry.configKey) || entry.isEdited) {
                        entry.isEdited = true
                        entry.value = store.decodeString(entry.configKey, null)
                    }
                    else {
                        entry.value = e
                    }
                }
                RemoteConfigDefaults.saveCurrentData()
                if (task.isSuccessful) {
                    RemoteConfigManager2.fetchSucceeded = true
                    Logger.info("RemoteConfigMgr", "Fetch Successful.")
                    function.invoke(true)
                    return
                }
                Logger.debug("RemoteConfigMgr", "Fetch Failed(1).")
                function.invoke(false)
            }
            18 -> {
                EnhancedIntentService.a
                (primary as EnhancedIntentService).a(secondary as Intent?)
                return
            }
            else -> {
                val manager = primary as ReviewManager
                val activity = secondary as Activity
                // The launch is attempted only after a successful request, since reading result
                // from a failed Task throws. A failure is logged and not retried.
                if (task.isSuccessful) {
                    Logger.log("GoogleReviewHelper", "requestReviewFlow successful.")
                    val requestReviewFlow = manager.launchReviewFlow(activity, task.result as ReviewInfo)
                    requestReviewFlow.addOnCompleteListener(com.google.android.exoplayer2.extractor.ogg.a_2(23))
                    return
                }
                Logger.log("GoogleReviewHelper", "requestReviewFlow failed, " + task.exception)
                return
            }
        }
    }

    override fun then(task: Task<Any?>): Any? {
        when (this.kind) {
            19 -> {
                // A new task is returned only on Android O or later and only when the result
                // equals 402. Otherwise the branch falls through and the original task is
                // returned.
                if (PlatformVersion.isAtLeastO() && (task.result as Int) == 402) {
                    return com.google.firebase.messaging.h_2.a(primary as Context, secondary as Intent?)
                        .continueWith(TaskExecutor(), com.google.android.exoplayer2.extractor.ogg.a_2(18))
                }
            }
            20 -> {
                val messaging = primary as com.google.firebase.messaging.h_2
                // Removal from b happens while holding the messaging object's monitor.
                synchronized(messaging) {
                    (messaging.b as RequestMap<*, *>).remove(secondary as String?)
                }
            }
            23 -> {
                recordFetchResult(task)
            }
            else -> return (primary as FetchHandler).continueFetch(task, 0L, secondary as HashMap<*, *>?)
        }
        // Kinds 20 and 23, and kind 19 when its condition fails, pass the incoming task through
        // unchanged.
        return task
    }

    override fun invoke(listener: AnalyticsListener, flags: FlagSet) {
        DefaultAnalyticsCollector.W(primary as DefaultAnalyticsCollector, secondary as Player, listener, flags)
    }

    override fun create(container: B1_2): Any? {
        when (this.kind) {
            2 -> {
                val context: Context = container.get(Context::class.java) as Context
                val str: String
                // The extractor's kind chooses the value: 8 gives the target SDK, 9 the min SDK,
                // 10 the device form factor, and any other kind the installer package name.
                if ((secondary as PlatformInfoExtractor).kind != 8) {
                    if ((secondary as PlatformInfoExtractor).kind != 9) {
                        if ((secondary as PlatformInfoExtractor).kind != 10) {
                            val installerPackageName = context.packageManager.getInstallerPackageName(context.packageName)
                            // A null installer package name yields an empty string.
                            str = if (installerPackageName != null) FirebaseCommonRegistrar.a(installerPackageName) else ""
                        }
                        else {
                            val i2 = Build.VERSION.SDK_INT
                            // TV is checked first, so a device reporting both features gets "tv".
                            // Automotive is checked only on API 23+ and embedded only on 26+; if
                            // nothing matches, the result is empty.
                            str = if (context.packageManager.hasSystemFeature("android.hardware.type.television")) "tv" else if (context.packageManager.hasSystemFeature("android.hardware.type.watch")) {
                                "watch"
                            }
                            else if (i2 >= 23 && context.packageManager.hasSystemFeature("android.hardware.type.automotive")) {
                                "auto"
                            }
                            else if (i2 >= 26 && context.packageManager.hasSystemFeature("android.hardware.type.embedded")) {
                                "embedded"
                            }
                            else ""
                        }
                    }
                    else {
                        val applicationInfo: ApplicationInfo? = context.applicationInfo
                        // minSdkVersion exists on ApplicationInfo only from API 24, so older
                        // versions yield an empty string.
                        str = if (applicationInfo != null && Build.VERSION.SDK_INT >= 24) applicationInfo.minSdkVersion.toString() else ""
                    }
                }
                else {
                    val applicationInfo2: ApplicationInfo? = context.applicationInfo
                    str = if (applicationInfo2 != null) applicationInfo2.targetSdkVersion.toString() else ""
                }
                return LibraryVersion(primary as String?, str)
            }
            else -> {
                val sectionName = primary as String
                val entry = secondary as ComponentEntry
                // Trace sections must stay balanced, so endSection sits in finally and runs even
                // when the factory throws.
                try {
                    Trace.beginSection(sectionName)
                    return entry.factory.create(container)
                } finally {
                    Trace.endSection()
                }
            }
        }
    }
}
