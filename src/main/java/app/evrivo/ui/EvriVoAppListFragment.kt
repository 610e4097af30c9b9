/*
 * Shows the apps returned by BillingAppHelper.getInstalledPayApps() in a RecyclerView, or an empty
 * panel with a stored scan count when that list is empty. onResume and onEvriVoEvent both reload
 * the items and choose between showList and showEmptyState. dbEventBus receives a package name
 * from the default EventBus on a background thread, drops the stored records for it, schedules a
 * reminder and posts an EvriVoEvent, so the redraw happens on the main thread. Views are bound in
 * onCreateView, which must run before either display method because they use lateinit fields. The
 * default EventBus registration in onCreateView is paired with unregistration in onDestroyView,
 * and the job subscription ends in onDestroy.
 */
package app.evrivo.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.alert.ScanAlertHelper
import app.billing2.BillingAppHelper
import app.coroutine.EventBusHolder
import app.log.Logger2
import app.receiver.DispatchFunction
import app.scan3.ScanRecordManager
import app.scan5.ScanResultAdapter
import app.scan7.ScanDataStore
import app.tutorial.ViewFinder
import app.util.AppUtils
import app.workers.CallbackAdapter
import com.pelsavio.appmanager.util.PackageMonitor
import com.pelsavio.appmanager.util.PackageRemovedEvent
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EvriVoAppListFragment : Fragment() {
    /**
     * Copied from getActivity() in onActivityCreated and null before that; the layout manager, the
     * adapter and the reminder scheduling all receive it.
     */
    @JvmField
    var activity: FragmentActivity? = null
    lateinit var emptyText: TextView
    lateinit var emptyLayout: RelativeLayout
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: ScanResultAdapter
    /**
     * Holds the latest getInstalledPayApps() result; it is replaced on every onResume and
     * onEvriVoEvent and handed to a new adapter by showList.
     */
    var items: ArrayList<*>? = null
    /**
     * If the PackageMonitor constructor throws, this stays null and the safe call in onDestroyView
     * skips unregistering.
     */
    var packageMonitor: PackageMonitor? = null
    /**
     * Wraps the inflated root; set in onCreateView and cleared in onDestroyView.
     */
    var binding: CallbackAdapter? = null

    /**
     * Scopes the EventBusHolder subscription made in onActivityCreated; with retainInstance set,
     * onDestroy and so this cancellation run once, not on each view recreation.
     */
    val job: CompletableJob = Job()

    /**
     * Runs on a background thread, so it only updates stored records and posts EvriVoEvent. The
     * list is redrawn in onEvriVoEvent on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun dbEventBus(packageName: String?) {
        val msg = "onPackageRemoved: $packageName"
        Logger2.logDebug(TAG, msg)
        // A null package name returns here, so no record is removed, no reminder is scheduled and
        // no refresh event is posted.
        ScanRecordManager.secondaryInstance.removeByPackage(packageName ?: return)
        ScanAlertHelper.scheduleReminder(activity)
        // Trigger list refresh
        EventBus.getDefault().post(EvriVoEvent())
    }

    /**
     * Each call builds a fresh ScanResultAdapter over the current items and attaches it; the click
     * host is set to this fragment only after the adapter is on the RecyclerView.
     */
    fun showList() {
        emptyLayout.visibility = View.GONE
        recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        val currentActivity = activity
        val currentItems = items
        val newAdapter = ScanResultAdapter()
        newAdapter.clickHost = null
        newAdapter.activity = currentActivity
        newAdapter.items = currentItems
        adapter = newAdapter
        recyclerView.adapter = newAdapter
        recyclerView.addItemDecoration(androidx.recyclerview.widget.DividerItemDecoration(activity, androidx.recyclerview.widget.DividerItemDecoration.VERTICAL))
        adapter.clickHost = this@EvriVoAppListFragment
    }

    /**
     * The count comes from the stored latest_scanned_count with a default of 0, so a missing entry
     * gives 0; requireActivity() throws if the fragment is not attached.
     */
    fun showEmptyState() {
        emptyLayout.visibility = View.VISIBLE
        val count = ScanDataStore.dataStore.getInt("latest_scanned_count", 0)
        val text = AppUtils.getCountString(
            requireActivity(),
            2131886357,
            2131886358,
            count
        )
        emptyText.text = text
        emptyText.visibility = View.VISIBLE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger2.logDebug(TAG, "onActivityCreated")
        activity = getActivity()
        // A failure in construction or registration is logged and swallowed so the subscription
        // below still happens; a null activity makes the !! throw inside this try and is caught
        // the same way.
        try {
            val monitor = PackageMonitor()
            packageMonitor = monitor
            monitor.register(activity!!)
        } catch (ex: Exception) {
            Logger2.logError(TAG, "register PackageMonitor error ${ex.message}")
        }
        // Subscribes for PackageRemovedEvent under job, so cancelling job in onDestroy ends the
        // subscription.
        EventBusHolder.getInstance().subscribe(job, PackageRemovedEvent::class.java,
            DispatchFunction(this, 10)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger2.logDebug(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes, so onCreate and onDestroy run once
        // while onCreateView and onDestroyView may run many times.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Logger2.logDebug(TAG, "onCreateView")
        val view = inflater.inflate(2131558794, container, false)

        // Each lookup that finds nothing falls through to missingView, which throws; appIcon,
        // headerText and subText are only checked for presence and not kept.
        val appIcon = ViewFinder.find(2131362719, view) as ImageView? ?: return missingView(view, 2131362719)
        val mLayout = ViewFinder.find(2131363449, view) as RelativeLayout? ?: return missingView(view, 2131363449)
        val mText = ViewFinder.find(2131363922, view) as TextView? ?: return missingView(view, 2131363922)
        val headerText = ViewFinder.find(2131363923, view) as TextView? ?: return missingView(view, 2131363923)
        val subText = ViewFinder.find(2131364330, view) as TextView? ?: return missingView(view, 2131364330)
        val rowLayout = ViewFinder.find(2131364401, view) as RecyclerView? ?: return missingView(view, 2131364401)

        val newBinding = CallbackAdapter()
        // The cast requires the inflated root to be a LinearLayout, otherwise a ClassCastException
        // is thrown.
        newBinding.delegate = view as LinearLayout
        binding = newBinding

        emptyText = mText
        emptyLayout = mLayout
        recyclerView = rowLayout

        // Registration here and unregistration in onDestroyView mean the subscriber methods only
        // run while the lateinit views are set.
        EventBus.getDefault().register(this)
        return newBinding.delegate as LinearLayout
    }

    /**
     * Declared to return View? so it fits the elvis chains above, but it never returns: it always
     * throws with the resource name of the missing ID.
     */
    private fun missingView(view: View, id: Int): View? {
        throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(id)}")
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHolder.cancel(job)
    }

    override fun onDestroyView() {
        Logger2.logDebug(TAG, "onDestroyView")
        super.onDestroyView()
        binding = null
        EventBus.getDefault().unregister(this)
        packageMonitor?.unregister()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvriVoEvent(event: EvriVoEvent) {
        Logger2.logDebug(TAG, "onEvriVoEvent")
        items = BillingAppHelper.getInstance().getInstalledPayApps()
        // An empty result shows the empty panel and any other size rebuilds the list; items!!
        // throws if getInstalledPayApps() returned null.
        if (items!!.size == 0) {
            showEmptyState()
        } else {
            showList()
        }
    }

    override fun onResume() {
        super.onResume()
        Logger2.logDebug(TAG, "onResume")
        // Same reload as onEvriVoEvent, so returning to the fragment reflects removals that
        // happened while it was paused.
        items = BillingAppHelper.getInstance().getInstalledPayApps()
        if (items!!.size == 0) {
            showEmptyState()
        } else {
            showList()
        }
    }

    companion object {
        @JvmField
        val TAG: String = Logger2.tagFor(EvriVoAppListFragment::class.java)
    }
}
