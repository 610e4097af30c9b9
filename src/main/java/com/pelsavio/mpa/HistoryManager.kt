/*
 * Keeps two untyped slots, first and second, and each constructor and method reads them as
 * whatever types its own role needs. One class therefore serves as a timestamp-keyed string
 * history in shared preferences, a work operation reporting state to a LiveData and a future, a
 * newline splitter for an async data stream, and page, scroll and count listeners for several
 * screens. It also serves as a lookup over strings packed as 16-bit units into int arrays, an HTTP
 * completion dispatcher and a notification sender. A method works only on an instance whose slots
 * were filled for its role, since its casts fail otherwise. The companion holds lazily created
 * shared instances and the 16-bit unpacking helper.
 */
package com.pelsavio.mpa

import com.pelsavio.tmmspersonal.R

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.core.app.NotificationCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.F_2
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Operation
import androidx.work.impl.utils.futures.SettableFuture
import app.AppContext
import app.permission.util.SystemUtils
import app.util.AppUtils
import com.koushikdutta.async.AsyncServer
import com.koushikdutta.async.ByteBufferList
import com.koushikdutta.async.DataEmitter
import com.koushikdutta.async.LineEmitter.StringCallback
import com.koushikdutta.async.callback.DataCallback
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.pelsavio.tmmssuite.consumer.main.ui.HomeFragment
import com.pelsavio.tmmssuite.consumer.main.ui.MainActivity
import com.pelsavio.tmmssuite.consumer.main.ui.guide.FeaturesGuideIndicator
import com.pelsavio.tmmssuite.consumer.main.ui.guide.FeaturesGuideView
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackedLauncher
import common.CommonUtils
import device.DeviceUtils
import dialog.ScrollIndicators
import display.Dimensions
import display.SystemBars
import com.google.common.util.concurrent.ListenableFuture
import com.koushikdutta.async.future.FutureCallback
import guidedata.GuideData
import guidepage.GuidePage
import guidepage.GuidePageViewHolder
import http.HttpClient
import http.ResponseFuture
import http.ResponseHandler
import inbox.NotificationRecorder
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.concurrent.ScheduledThreadPoolExecutor
import jobs.JobCallable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import layout.StatusBarState
import listener.CountListener
import pager.PageChangeCallback
import quarantine.QuarantineFragment
import response.HttpResponse
import sync.SyncManager
import tasks.DispatchRunnable
import tasks.IntCallback
import util.CoroutineScopes
import viewholder.BaseViewHolder
import widget.ScrollChangeListener

class HistoryManager : Operation, F_2, CountListener, ScrollChangeListener, IntCallback, DataCallback,
    SuccessContinuation<Any?, Any?>, PageChangeCallback, FutureCallback<Any?> {
    /**
     * Role-dependent slot, filled by a constructor or by the companion and cast by each method to
     * the type it expects.
     */
    @JvmField
    var first: Any? = null
    @JvmField
    var second: Any? = null

    /**
     * Takes the value for the second slot as its first parameter.
     */
    constructor(secondValue: Any?, firstValue: Any?) {
        second = secondValue
        first = firstValue
    }

    /**
     * Same as the two-argument form, but with parameters given in slot order.
     */
    constructor(firstValue: Any?, secondValue: Any?, flag: Boolean) {
        first = firstValue
        second = secondValue
    }

    /**
     * Builds the history role: first becomes the process-wide MpaPrefs over the "course_perf"
     * preferences, and the class-level lock lets concurrent first callers create only one of them.
     */
    constructor(context: Context) {
        val prefs: MpaPrefs = synchronized(MpaPrefs::class.java) {
            if (MpaPrefs.instance == null) {
                val created = MpaPrefs()
                created.prefs = null
                created.prefs = context.getSharedPreferences("course_perf", 0)
                MpaPrefs.instance = created
            }
            MpaPrefs.instance
        }
        first = prefs
        // The key list mirrors the preference file as it was at construction, in the map's
        // iteration order.
        second = ArrayList<String>().apply {
            val mapEntries = prefs.prefs.getAll().entries
            for (entry in mapEntries) {
                add(entry.key.toString())
            }
        }
    }

    /**
     * Mode 12 sets up line buffering. Any other mode tracks work state, and the initial
     * IN_PROGRESS state is reported at once.
     */
    constructor(mode: Int) {
        when (mode) {
            12 -> first = ByteBufferList()
            else -> {
                first = MutableLiveData<Operation.State>()
                second = SettableFuture.create<Operation.State.SUCCESS>()
                handleWork(Operation.IN_PROGRESS)
            }
        }
    }

    constructor() {
        // Intentionally empty
    }

    /**
     * Null or empty text is ignored. The key is the current time in milliseconds as a decimal
     * string, so a time of 1234 ms gives key "1234". Two entries in the same millisecond share a
     * key, and the second overwrites the first in preferences. The lock keeps the preference file
     * and the key list changing together.
     */
    @Synchronized
    fun addEntry(str: String?) {
        if (TextUtils.isEmpty(str)) {
            return
        }
        val stringKey: String = System.currentTimeMillis().toString()
        val prefs: MpaPrefs = first as MpaPrefs
        prefs.prefs.edit().putString(stringKey, str).commit()
        (second as ArrayList<String?>).add(stringKey)
    }

    /**
     * Removes the key from both the preference file and the list, and commit writes it before
     * returning.
     */
    @Synchronized
    fun removeEntry(str: String?) {
        val prefs: MpaPrefs = first as MpaPrefs
        prefs.prefs.edit().remove(str).commit()
        (second as ArrayList<String?>).remove(str)
    }

    /**
     * Needs first as the MainActivity and second as the HomeFragment. The code passed to the
     * fragment is 4 on a large screen, otherwise 3 when the status bar height is nonzero and 1
     * when it is zero.
     */
    override fun onPageSelectedBridge(value: Int) {
        val mainActivity: MainActivity = first as MainActivity
        val fragment: HomeFragment = second as HomeFragment
        val statusBarHeight: Int = StatusBarState.height()
        val statusBarColor: Int = if (DeviceUtils.isLargeScreen(AppContext.context)) {
            4
        } else {
            if (statusBarHeight != 0) 3 else 1
        }
        // Only layout mode 1 recomputes the header. With a pending update on a large screen, the
        // height is content height plus the navigation bar height if one exists, minus the status
        // bar height unless it is hidden. For example, 2000 + 100 - 50 gives 2050. Otherwise the
        // status bar height is used. Clearing the flag afterwards makes the large-screen formula
        // run once per pending update.
        if (CommonUtils.layoutMode == 1) {
            val headerHeight: Int = if (DeviceUtils.isLargeScreen(AppContext.context) && StatusBarState.pendingUpdate) {
                Dimensions.contentHeight() +
                    (if (SystemBars.hasNavigationBar()) Dimensions.navigationBarHeight() else 0) -
                    (if (SystemBars.isStatusBarHidden()) 0 else Dimensions.statusBarHeight())
            } else {
                statusBarHeight
            }
            CommonUtils.updateHeaderHeight(headerHeight, mainActivity)
            StatusBarState.pendingUpdate = false
        }
        // The immediate main dispatcher runs the header update inline when already on the main
        // thread and posts it otherwise.
        CoroutineScopes.appScope().launch(Dispatchers.Main.immediate) {
            fragment.updateHeader(statusBarColor, statusBarHeight)
        }
    }

    /**
     * Needs first and second as the two views handed to ScrollIndicators together with the
     * scrolled view. The offset argument is not passed on.
     */
    override fun onScrollChanged(nestedScrollView: NestedScrollView, i: Int) {
        ScrollIndicators.update(
            nestedScrollView,
            first as View,
            second as View
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun then(obj: Any?): Task<Any?> {
        val bool: Boolean? = obj as Boolean?
        val syncManager: SyncManager = second as SyncManager
        return syncManager.queue.submit(
            JobCallable(
                this,
                bool,
                4
            )
        ) as Task<Any?>
    }

    /**
     * Needs first as the FeaturesGuideView and second as its GuideData. The selected page gets
     * full opacity and its direct neighbours 0.5. Holders not currently bound come back null and
     * are skipped.
     */
    override fun onPageSelected(i: Int) {
        val featuresGuideView: FeaturesGuideView = first as FeaturesGuideView
        featuresGuideView.currentPosition = i
        val indicator: FeaturesGuideIndicator = featuresGuideView.binding.indicator as FeaturesGuideIndicator
        indicator.setSelected(i)
        val currentHolder: RecyclerView.ViewHolder? =
            (featuresGuideView.binding.recyclerView as RecyclerView).findViewHolderForAdapterPosition(i)
        if (currentHolder != null) {
            (currentHolder as GuidePageViewHolder).onSelected()
            currentHolder.itemView.alpha = 1.0f
        }
        val previous = i - 1
        if (previous >= 0) {
            val previousHolder: RecyclerView.ViewHolder? =
                (featuresGuideView.binding.recyclerView as RecyclerView).findViewHolderForAdapterPosition(previous)
            if (previousHolder != null) {
                (previousHolder as GuidePageViewHolder).onDeselected()
                previousHolder.itemView.alpha = 0.5f
            }
        }
        val next = i + 1
        // The next neighbour is dimmed only if it exists. On page 0 of 3, only page 1 is touched,
        // because the previous index -1 fails its own check.
        if (next < ((second as GuideData).pages as Array<GuidePage>).size) {
            val nextHolder: RecyclerView.ViewHolder? =
                (featuresGuideView.binding.recyclerView as RecyclerView).findViewHolderForAdapterPosition(next)
            if (nextHolder != null) {
                (nextHolder as GuidePageViewHolder).onDeselected()
                nextHolder.itemView.alpha = 0.5f
            }
        }
    }

    override fun onPageScrollStateChanged(i: Int) {
    }

    /**
     * Needs first as one byte offset per string and second as the packed 16-bit units. Each offset
     * points to a length unit followed by that many character units, each 2 bytes further on. For
     * "hi" at offset 0, byte 0 holds 2, byte 2 holds 'h' and byte 4 holds 'i'. The scan is linear
     * and returns the first index whose length and characters all match, or -1 for null or no
     * match.
     */
    fun indexOfString(str: String?): Int {
        if (str == null) {
            return -1
        }
        var i = 0
        while (true) {
            val offsets: IntArray = first as IntArray
            if (i == offsets.size) {
                return -1
            }
            var offset = offsets[i]
            val length = unpackChar(second as IntArray, offset)
            if (length == str.length) {
                var charIndex = 0
                // A mismatch breaks out with charIndex below length, so the later check rejects
                // that string.
                while (charIndex != length) {
                    offset += 2
                    if (str[charIndex].code != unpackChar(second as IntArray, offset)) {
                        break
                    }
                    charIndex++
                }
                if (charIndex == length) {
                    return i
                }
            }
            i++
        }
    }

    /**
     * Returns null for a negative index, a missing offset table or an index past its end.
     * Otherwise it reads the length unit and then that many characters, in the layout
     * indexOfString expects.
     */
    fun stringAt(i: Int): String? {
        if (i < 0) {
            return null
        }
        val offsets = first as IntArray?
        if (offsets == null || i >= offsets.size) {
            return null
        }
        var offset = offsets[i]
        var remaining = unpackChar(second as IntArray, offset)
        val sb = StringBuilder(remaining)
        while (remaining != 0) {
            offset += 2
            sb.append(unpackChar(second as IntArray, offset).toChar())
            remaining--
        }
        return sb.toString()
    }

    /**
     * Every state is forwarded to the observable first. Only a SUCCESS or FAILURE state completes
     * the future, and any other state leaves it pending.
     */
    @Suppress("UNCHECKED_CAST")
    fun handleWork(state: Operation.State?) {
        val liveState = first as MutableLiveData<Operation.State>
        // postValue delivers on the main thread later, so observers of rapid changes may see only
        // the latest state.
        liveState.postValue(state)
        val future = second as SettableFuture<Operation.State.SUCCESS>
        if (state is Operation.State.SUCCESS) {
            future.set(state)
            return
        }
        if (state is Operation.State.FAILURE) {
            // A failure completes the future exceptionally with the state's own throwable.
            future.setException(state.throwable)
        }
    }

    /**
     * Returns the LiveData created by the mode constructor, so it only works on instances built
     * that way.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getState(): LiveData<Operation.State> = first as LiveData<Operation.State>

    @Suppress("UNCHECKED_CAST")
    override fun getResult(): ListenableFuture<Operation.State.SUCCESS> =
        second as ListenableFuture<Operation.State.SUCCESS>

    /**
     * Needs second as the QuarantineFragment and first as the BaseViewHolder. The fragment's count
     * is set to the list size, and 0 is shown for an empty list. The count's decimal text fills
     * the description format string.
     */
    override fun updateCount(obj: Any?) {
        val list: List<*> = obj as List<*>
        val fragment: QuarantineFragment = second as QuarantineFragment
        fragment.itemCount = list.size
        val sb = StringBuilder()
        sb.append(fragment.itemCount)
        val format = String.format(fragment.getString(R.string.msg_quarantined_items_desc), sb.toString())
        val holder: BaseViewHolder = first as BaseViewHolder
        holder.setText(R.id.textview_msg_quarantined_items_desc, format)
    }

    /**
     * Needs first as the pending line buffer and second as the line callback. The scratch buffer
     * is sized to the chunk, so copying never overflows it. When the chunk has no newline, its
     * bytes are appended to the pending buffer, which lets a line span several calls.
     */
    override fun onDataAvailable(emitter: DataEmitter?, data: ByteBufferList?) {
        val allocate: ByteBuffer = ByteBuffer.allocate(data!!.remaining())
        while (data.remaining() > 0) {
            val b4: Byte = data.get()
            // On a newline byte (10), the bytes before it join the pending buffer, the whole
            // accumulated line goes to the callback, and a fresh buffer starts the next line. Only
            // the first newline in a chunk is handled in this call.
            if (b4.toInt() == 10) {
                allocate.flip()
                val pending: ByteBufferList = first as ByteBufferList
                pending.add(allocate)
                val callback: StringCallback = second as StringCallback
                callback.onStringAvailable((first as ByteBufferList).readString(null))
                first = ByteBufferList()
                return
            }
            allocate.put(b4)
        }
        allocate.flip()
        val pending: ByteBufferList = first as ByteBufferList
        pending.add(allocate)
    }

    /**
     * Needs first as the ResponseFuture and second as the ResponseHandler. An exception completes
     * the future with it and no response.
     */
    override fun onCompleted(exc: Exception?, obj: Any?) {
        val response: HttpResponse? = obj as HttpResponse?
        val future: ResponseFuture? = first as ResponseFuture?
        if (exc != null) {
            future!!.complete(exc, null, null)
            return
        }
        // Off the main thread, the result is reposted through the client's main handler and the
        // handler runs later on the main thread.
        if (Looper.getMainLooper().thread != Thread.currentThread()) {
            AsyncServer.post(
                HttpClient.mainHandler,
                DispatchRunnable(15, this, response, false)
            )
            return
        }
        val handler: ResponseHandler = second as ResponseHandler
        handler.handle(response, future)
    }

    /**
     * Needs first as a Context. It builds a notification whose title, text, big text and ticker
     * come from resources, with a badge count of 1. Tapping it opens TrackedLauncher with Trigger
     * 14. The value 70001 is used as the request code, the notification id and the recorded id.
     */
    fun showLowMemoryNotification() {
        val context: Context = first as Context
        val string: String = context.getString(R.string.notif_taskclean_notify_battery)
        val builder = NotificationCompat.Builder(
            context.getApplicationContext(),
            "TMMS_NOTIFICATION_CHANNEL_SHOW_BADGE"
        )
        builder.setContentTitle(context.getApplicationContext().getString(R.string.notif_taskclean_title))
        builder.setContentText(string)
        val style = NotificationCompat.BigTextStyle()
        style.bigText(string)
        builder.setStyle(style)
        builder.setTicker(string)
        AppUtils.setBadgeCount(1, builder, context)
        val intent: Intent = Intent(context.getApplicationContext(), TrackedLauncher::class.java)
        intent.putExtra("Trigger", 14)
        // Both extra names passed on below are the title's resource entry name.
        val entryName: String = context.getResources().getResourceEntryName(
            R.string.notif_taskclean_title
        )
        val entryName2: String = context.getResources().getResourceEntryName(
            R.string.notif_taskclean_title
        )
        SystemUtils.putNotificationExtras(70001, entryName, entryName2, intent)
        SystemUtils.applyDeleteIntent(70001, entryName, entryName2, builder)
        // The pending-intent flags differ between SDK levels from 23 up and earlier ones.
        builder.setContentIntent(if (Build.VERSION.SDK_INT >= 23) {
            PendingIntent.getActivity(
                context.getApplicationContext(),
                70001,
                intent,
                201326592
            )
        } else {
            PendingIntent.getActivity(
                context.getApplicationContext(),
                70001,
                intent,
                134217728
            )
        })
        val notification: Notification = builder.build()
        notification.flags = notification.flags or 16
        (context.getSystemService("notification") as NotificationManager).notify(70001, notification)
        FireBaseTracker.getInstance(context).trackFeatureNotiReceive("LowMemoryBattery")
        NotificationRecorder.INSTANCE.record(70001, R.drawable.bubble, entryName, entryName2, intent, 1, true, 2)
    }

    companion object {
        @JvmField
        var instance: HistoryManager? = null
        @JvmField
        var secondaryInstance: HistoryManager? = null
        @JvmField
        var sDebugEnabled: Boolean = false
        @JvmField
        var lastTimestamp: Long = 0

        /**
         * Creates the history instance on first call under the class lock. Later calls return it
         * and ignore their context.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): HistoryManager {
            if (instance == null) {
                instance = HistoryManager(context)
            }
            return instance!!
        }

        /**
         * Builds the executor role once: first is the given context and second is a single-thread
         * scheduled executor. Later contexts are ignored.
         */
        @JvmStatic
        fun getExecutorInstance(context: Context): HistoryManager {
            if (secondaryInstance == null) {
                val temp = HistoryManager()
                val scheduler: ScheduledThreadPoolExecutor = ScheduledThreadPoolExecutor(
                    1
                )
                temp.second = null
                temp.first = context
                temp.second = scheduler
                secondaryInstance = temp
            }
            return secondaryInstance!!
        }

        // Reads the 16-bit value stored at the given byte offset of a packed int array.
        @JvmStatic
        fun unpackChar(packed: IntArray, offset: Int): Int {
            // The offset divided by 4 picks the int. Offsets 0 or 1 within it give the low 16 bits
            // and 2 or 3 the high 16 bits. For example, offset 6 reads the high half of packed[1].
            val word: Int = packed[offset / 4]
            return if (((offset % 4) / 2) == 0) {
                word and 65535
            } else {
                word ushr 16
            }
        }

    }
}
