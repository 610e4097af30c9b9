/*
 * Lists apps in an expandable list with a single group, and keeps that list loaded, sorted and in
 * step with package changes. onCreate builds an AppInfoProvider from the host activity, the
 * application context and the package manager. onCreateView builds the adapter, registers a
 * PackageMonitor and subscribes to package added and removed events on the fragment's job.
 * loadData clears the list, posts ZERO to refreshHandler and runs the provider on a new thread.
 * Sorting by frequency, or by size on API 26 and later, needs usage stats. Without them the user
 * is sent to a permission screen, and its result either reloads or re-sorts the list.
 */
package app.crash


import com.pelsavio.tmmspersonal.R
import android.annotation.SuppressLint
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.dispatch.TaskRunner
import app.guide.listener.DebouncedClickListener
import app.info.AppViewHolder
import app.info.RecentAppInfo
import app.log.AppGlobals
import app.util.AppUtils
import app.log.Logger2
import app.messages.DispatchHandler
import app.receiver.ClickDispatcher
import app.usage2.AppInfoProvider
import com.pelsavio.appmanager.ui.AppManagerActivity
import com.pelsavio.appmanager.ui.PinnedHeaderExpandableListView
import com.pelsavio.appmanager.util.PackageAddedEvent
import com.pelsavio.appmanager.util.PackageMonitor
import com.pelsavio.appmanager.util.PackageRemovedEvent
import com.pelsavio.appmanager.util.ChildCheckChangeListener
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity
import java.lang.ref.SoftReference
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

/**
 * Suppresses the lint warning raised because onCreateView inflates its layout with a null parent.
 */
@SuppressLint("InflateParams")
open class AppUsageFragment : SortableFragment(), ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener
{
    lateinit var contentView: View
    // Created in onCreate; applySort and onActivityResult dereference it with !!, so they must run
    // after onCreate.
    var usageLoader: AppInfoProvider? = null
    lateinit var actionButton: Button
    lateinit var hintText: TextView
    lateinit var statusText: TextView
    lateinit var emptyView: View
    lateinit var listView: PinnedHeaderExpandableListView
    lateinit var progressBar: ProgressBar
    // Checked in onResume: each name the package manager can no longer find is removed from the
    // adapter and from this list.
    val pendingPackages = ArrayList<String>()
    var packageMonitor: PackageMonitor? = null
    // Built in onCreateView with one group and one child list; children[0] is the list that
    // loadData empties.
    var adapter: AppListAdapter3? = null
    // Receives ZERO from loadData; onDestroy drops any messages still queued.
    val refreshHandler = DispatchHandler(this, 2)
    // Parent job for the event bus subscriptions; EventBusHolder.release(job) in onDestroy ends
    // them together.
    val job: CompletableJob = Job()

    // Freq always needs usage stats, and Size needs them only on API 26 or later. When the
    // provider has none, the permission screen opens and the sort waits for onActivityResult.
    // Every other sort hides the empty view and is applied at once.
    final override fun applySort(sortType: SortType, ascending: Boolean)
    {
        if (sortType == SortType.Freq)
        {
            val usageStats = usageLoader!!.usageStats
            if (usageStats == null || usageStats.isEmpty())
            {
                val intent = Intent(activity!!, AllowPermissionsActivity::class.java)
                intent.putExtra("is_source", "from_app_manager_freq")
                startActivityForResult(intent, REQ_ALLOW_APP_PERMISSIONS)
                return
            } else
            {
                contentView.setVisibility(View.VISIBLE)
            }
        } else if (sortType == SortType.Size && Build.VERSION.SDK_INT >= 26)
        {
            val usageStats = usageLoader!!.usageStats
            if (usageStats == null || usageStats.isEmpty())
            {
                val intent = Intent(activity!!, AllowPermissionsActivity::class.java)
                intent.putExtra("is_source", "from_app_manager_freq")
                startActivityForResult(intent, REQ_ALLOW_APP_PERMISSIONS)
                return
            } else
            {
                contentView.setVisibility(View.VISIBLE)
            }
        } else
        {
            emptyView.setVisibility(View.GONE)
            contentView.setVisibility(View.VISIBLE)
        }

        Logger2.debug("mAdapter refresh:$sortType;$ascending")
        // Reached only when usage stats exist or are not needed; the adapter must already exist,
        // so this runs after onCreateView.
        adapter!!.sortBy(sortType, ascending)
    }

    // Empties the first child list and posts ZERO to refreshHandler. It then enables the provider
    // and runs it on a new thread through TaskRunner. onDestroy clears the enabled flag again.
    final override fun loadData()
    {
        if (adapter != null)
        {
            adapter!!.children[0].clear()
        }
        refreshHandler.obtainMessage(ZERO).sendToTarget()
        if (usageLoader != null)
        {
            usageLoader!!.enabled = true
            Thread(TaskRunner(usageLoader!!, 8)).start()
        }
    }

    // Handles only the permission request. It re-queries usage stats for the past year and stores
    // them on the provider. On API 26 and later, non-empty stats reload the whole list. Below API
    // 26 they are merged into the existing items, and a Freq sort updates the menu icons and is
    // applied again. Null or empty stats leave the list as it was.
    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        Logger2.info("requestCode: $requestCode, resultCode: $resultCode;$sortMenuId;$ascending")
        if (requestCode == REQ_ALLOW_APP_PERMISSIONS)
        {
            val loader = usageLoader!!
            val context: Context? = activity
            val usageStats: Map<String, UsageStats>?
            if (context == null)
            {
                // With no host activity there is nothing to query, so the provider keeps the stats
                // it already had.
                usageStats = null
            } else
            {
                // usage aggregated over the past year
                val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
                val now = System.currentTimeMillis()
                usageStats = usageStatsManager.queryAndAggregateUsageStats(now - 31536000000L, now)
                loader.usageStats = usageStats
            }
            if (usageStats != null && !usageStats.isEmpty())
            {
                // On these versions size sorting depends on usage stats too, so the whole list is
                // reloaded instead of being patched in place.
                if (Build.VERSION.SDK_INT >= 26)
                {
                    loadData()
                    return
                }

                // keep the latest last-used time of each listed package
                val listAdapter = adapter!!
                if (!usageStats.isEmpty())
                {
                    for (groupPosition in 0 until listAdapter.groups.size)
                    {
                        for (childPosition in 0 until listAdapter.children[groupPosition].size)
                        {
                            val info = listAdapter.children[groupPosition][childPosition]
                            val stats = usageStats[info.pkgName]
                            if (stats != null)
                            {
                                // Keeps the later of the two times; for example, an item at 500
                                // and stats at 300 stays at 500.
                                info.lastUsedTime = Math.max(info.lastUsedTime, stats.lastTimeUsed)
                            }
                        }
                    }
                }
                // The provider now holds non-empty stats, so applySort goes straight to sorting
                // and does not open the permission screen again.
                if (currentSortType == SortType.Freq)
                {
                    (activity!! as AppManagerActivity).updateMenuIcons(sortMenuId, ascending)
                    applySort(currentSortType, ascending)
                }
            }
        }
    }

    // Toggles the checkbox of the row's view holder when the row has one, and always reports the
    // click as handled.
    final override fun onChildClick(parent: ExpandableListView?, v: View, groupPosition: Int, childPosition: Int, id: Long): Boolean
    {
        val tag = v.tag as AppItemViewHolder?
        if (tag != null)
        {
            tag.checkBox.isChecked = !tag.checkBox.isChecked
        }
        return true
    }

    // On API 26 and later the default sort menu becomes size, ascending. The provider starts
    // disabled with no usage stats, and it is given this fragment as its resourceHelper last.
    final override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        position = 0
        if (Build.VERSION.SDK_INT >= 26)
        {
            sortMenuId = R.id.menu_size
            ascending = true
        }

        val hostActivity: FragmentActivity? = activity
        val loader = AppInfoProvider()
        loader.usageStats = null
        loader.enabled = false
        loader.resourceHelper = null
        // A soft reference, so the provider does not by itself keep the host activity from being
        // collected.
        val reference = SoftReference<Context>(hostActivity)
        loader.contextRef = reference
        loader.context = AppGlobals.appContext
        loader.packageManager = AppUtils.getPackageManager()
        val context = reference.get()
        loader.usageHelper = ChildCheckChangeListener(context)
        usageLoader = loader
        loader.resourceHelper = this
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val view = inflater.inflate(R.layout.fragment_hibernate, null)
        listView = view.findViewById(R.id.listview)
        progressBar = view.findViewById(R.id.progress_bar)
        statusText = view.findViewById(R.id.status_text)
        hintText = view.findViewById(R.id.hint_text)
        emptyView = view.findViewById(R.id.empty_view)
        contentView = view.findViewById(R.id.content)
        contentView.setVisibility(View.VISIBLE)
        emptyView.setVisibility(View.GONE)

        // The adapter's groups and children are paired by index, with exactly one group and one
        // child list.
        adapter = AppListAdapter3()
        adapter!!.activity = activity
        adapter!!.inflater = LayoutInflater.from(activity)
        val goupInfos = ArrayList<AppViewHolder>()
        adapter!!.groups = goupInfos
        val mGroup1Item = AppViewHolder()
        mGroup1Item.title = "group"
        goupInfos.add(mGroup1Item)
        val childItems = ArrayList<ArrayList<RecentAppInfo>>()
        adapter!!.children = childItems
        val mChild1 = ArrayList<RecentAppInfo>()
        childItems.add(mChild1)
        // The fragment acts as the adapter's footer host and filter host.
        adapter!!.footerHost = this
        adapter!!.filterHost = this

        listView.setAdapter(adapter)
        listView.setOnHeaderUpdateListener(null)
        listView.setOnChildClickListener(this)
        listView.setOnGroupClickListener(this)

        // A failure to register is only logged, and view creation goes on.
        try
        {
            packageMonitor = PackageMonitor()
            packageMonitor!!.register(requireActivity())
        } catch (e: Exception)
        {
            Logger2.info("register PackageMonitor error " + e.message)
        }

        val eventBus: EventBus = EventBusHolder.instance
        // Both subscriptions are tied to job, so they end together when onDestroy releases it.
        eventBus.subscribe(job, PackageAddedEvent::class.java, PackageEventHandler2(this, 0))
        EventBusHolder.instance.subscribe(job, PackageRemovedEvent::class.java, PackageEventHandler2(this, 1))

        // Expands the list's groups so their children show from the start.
        val groupCount = listView.count
        for (i in 0 until groupCount)
        {
            listView.expandGroup(i)
        }

        actionButton = view.findViewById(R.id.action_button)
        // Clicks pass through a debouncing wrapper before they reach ClickDispatcher.
        actionButton.setOnClickListener(DebouncedClickListener(ClickDispatcher(this, 5)))
        return view
    }

    // Clears the provider's enabled flag, drops queued handler messages and releases the event
    // subscriptions, all before the superclass call.
    final override fun onDestroy()
    {
        if (usageLoader != null)
        {
            usageLoader!!.enabled = false
        }
        refreshHandler.removeCallbacksAndMessages(null)

        EventBusHolder.release(job)
        super.onDestroy()
    }

    // Unregisters the monitor that onCreateView registered, matching the view's lifetime.
    final override fun onDestroyView()
    {
        if (packageMonitor != null)
        {
            packageMonitor!!.unregister()
        }

        super.onDestroyView()
    }

    // Consuming every group click stops the list from collapsing or expanding the group.
    final override fun onGroupClick(parent: ExpandableListView?, v: View?, groupPosition: Int, id: Long): Boolean
    {
        return true
    }

    // Checks each pending package with the package manager. A NameNotFoundException means the
    // package is gone, so it is removed from the adapter and marked for removal. The marked names
    // leave pendingPackages only after the loop, so the list is never changed while it is being
    // iterated.
    final override fun onResume()
    {
        val toRemovePkgNames = ArrayList<String>()
        val pkgNames = pendingPackages
        for (pkgName in pkgNames)
        {
            val packageManager = AppUtils.getPackageManager()
            try
            {
                packageManager.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES or PackageManager.GET_DISABLED_COMPONENTS)
            } catch (e: PackageManager.NameNotFoundException)
            {
                adapter!!.removeItem(pkgName)
                toRemovePkgNames.add(pkgName)

            }
        }
        pkgNames.removeAll(toRemovePkgNames)
        toRemovePkgNames.clear()
        super.onResume()
    }

    companion object
    {
        // The message that loadData sends to refreshHandler.
        const val ZERO = 0
        // Request code that links the permission screen to its handling in onActivityResult.
        private const val REQ_ALLOW_APP_PERMISSIONS = 12031
    }
}
