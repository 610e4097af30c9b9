/*
 * Builds and drives the app-lock screen: onCreateView inflates the layout, rejects it if required
 * views are missing, and packs the views into an ItemRowHolder that later methods reach through
 * binding!!, so they must run between onCreateView and onDestroy. onCreate wires the view model,
 * registers its change callback in a shared list, observes the app list and locked count through
 * LockListUpdater, and starts an app scan on the IO dispatcher. onActivityCreated sets up the
 * four-column grid, the click handlers (LockClickListener kinds 0, 1 and 2) and a one-shot layout
 * listener. On each resume the switch is reconciled with login state, overlay, accessibility and
 * usage-stats permissions and several preference flags, and then a permission banner or a
 * first-entry hint is shown.
 */
package app.lock.ui


import com.pelsavio.tmmspersonal.R
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import databinding.StatusHeaderBinding as B1_2
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks2.CallbackDispatcher
import app.content.ContentInfoWrapper
import app.crash.ViewPositionListener
import com.airbnb.epoxy.SimpleEpoxyAdapter as FeatureEpoxyController
import app.guide.listener.DebouncedClickListener
import app.guide.listener.GridItemDecoration
import app.lock2.AppLockCallbacks
import app.lock2.AppLockManager
import app.lock2.AppLockSettings
import app.log.AppGlobals
import app.manager.holder.ItemRowHolder
import app.onboarding.OnFeatureClickListener
import app.permission.util.SystemUtils
import app.tasks.ActionModeCallbackWrapper
import app.util.AppUtils
import app.util3.WebSecurityUtils
import com.pelsavio.android.base.accessibility.TmA11yService
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication
import com.pelsavio.tmmssuite.consumer.parentalControls.page.HintLockSettingActivity
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher
import com.pelsavio.tmmssuite.service.NetworkJobManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppLockFragment : Fragment() {

    /**
     * Assigned in onCreateView and set back to null in onDestroy; the listener classes also
     * dereference it with !!, so they must only fire while a view exists.
     */
    var binding: ItemRowHolder? = null
    /**
     * Assigned in onCreate; LockClickListener reads and writes its sortOrder, and
     * setControlsEnabled uses that value to pick the icon drawable.
     */
    lateinit var viewModel: AppLockViewModel
    /**
     * LockListUpdater clears and refills this adapter's models on every app-list emission.
     */
    val adapter = FeatureEpoxyController()
    /**
     * Set only when onResume shows the first-entry hint; onDestroy then stores
     * app_lock_first_enter as false, so later resumes skip the hint.
     */
    var hintPending = false
    /**
     * When true, the next onResume checks the three permissions once, either enables app lock or
     * unchecks the switch, and then clears the flag.
     */
    var pendingPermissionCheck = false
    lateinit var layoutManager: GridLayoutManager

    /**
     * Diffing is turned on at construction, before LockListUpdater's first notifyModelsChanged
     * call.
     */
    init {
        adapter.enableDiffing()
    }

    /**
     * Held on the class, so the flag is shared by every instance of the fragment in the process.
     */
    companion object {
        @JvmField
        var hintShown = false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Four spans per row; the item decoration below reads the same span count so spacing
        // matches the columns.
        layoutManager = GridLayoutManager(activity, 4).apply { setItemPrefetchEnabled(true) }
        ((binding!!.badge as B1_2).c as TextView).setVisibility(View.GONE)
        ((binding!!.badge as B1_2).a as ImageView).setVisibility(View.GONE)
        // The 5 dp gap is converted to pixels for the current screen density before being handed
        // to the decoration.
        val itemDecoration = GridItemDecoration(layoutManager.spanCount, AppUtils.dpToPx(context, 5.0f), 0)
        (binding!!.detailView as RecyclerView).setLayoutManager(layoutManager)
        (binding!!.detailView as RecyclerView).addItemDecoration(itemDecoration)
        (binding!!.detailView as RecyclerView).setAdapter(adapter)
        (binding!!.detailView as RecyclerView).setItemAnimator(null)
        // Any exception while reaching the window or its observer is printed, and setup continues
        // without the layout listener.
        try {
            val window = getActivity()?.getWindow()
            // The observer stays null when the fragment has no activity or the activity has no
            // window; in that case no listener is added.
            val observer = if (window != null) {
                window.getDecorView()?.getViewTreeObserver()
            } else {
                null
            }
            if (observer != null) {
                if (observer.isAlive()) {
                    // Kind 0 waits for the first layout, caps detailRow at half the panel width,
                    // and then removes itself from this observer.
                    observer.addOnGlobalLayoutListener(LockLayoutListener(this, observer, 0))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        ((binding!!.extraInfo as ActionModeCallbackWrapper).menuMap as RelativeLayout).setVisibility(View.GONE)
        ((binding!!.extraInfo as ActionModeCallbackWrapper).callback as TextView)
            .setText(this.getString(R.string.tm_pc_allow_permissions))
        ((binding!!.extraInfo as ActionModeCallbackWrapper).context as ImageView)
            .setImageResource(R.drawable.lock_local_bg)
        ((binding!!.badge as B1_2).f as ImageView).setOnClickListener(LockClickListener(this, 0))
        (binding!!.arrow as View).setAlpha(0.7f)
        (binding!!.arrow as View).setSoundEffectsEnabled(false)
        // The icon serves as the sort toggle; CENTER_INSIDE fits both the sort and the lock
        // drawables inside its bounds without cropping.
        binding!!.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
        ((binding!!.extraInfo as ActionModeCallbackWrapper).menuMap as RelativeLayout)
            .setOnClickListener(DebouncedClickListener(LockClickListener(this, 1)))
        (binding!!.arrow as View).setOnClickListener(OnFeatureClickListener(4))
        // Debounced clicks run LockClickListener kind 2, which flips the sort order between 0 and
        // 1, stores it, swaps this icon and resorts the list.
        binding!!.icon.setOnClickListener(DebouncedClickListener(LockClickListener(this, 2)))
        (binding!!.listView as Switcher).listener = CallbackDispatcher(this, 26)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment instance survives configuration changes, so fields such as hintPending and
        // pendingPermissionCheck keep their values while the view is rebuilt.
        retainInstance = true
        viewModel = ViewModelProvider(this).get(AppLockViewModel::class.java)
        // Gives the view model a back-reference to this fragment.
        viewModel.page = this
        val viewModel = viewModel
        // The same OwnerHolder object is set as the view model's change listener and added to the
        // shared callback list.
        val callback = OwnerHolder(viewModel)
        viewModel.changeListener = callback
        // The contains check skips the add when an equal callback is already registered, so the
        // list holds no duplicate of it.
        if (!AppLockCallbacks.pendingCallbacks.contains(callback)) {
            AppLockCallbacks.pendingCallbacks.add(callback)
        }
        // Monitoring starts as soon as the stored setting says app lock is on, before any
        // permission check in onResume.
        if (AppLockSettings.isAppLockEnabled()) {
            AppLockManager.enableMonitoring(true)
        }

        // Kind 0 rebuilds the grid from the emitted list and shows its size; kind 1 shows the
        // locked count; both observers follow this fragment's lifecycle.
        viewModel.appListLiveData.observe(this, CallbackDispatcher(LockListUpdater(this, 0), 27))
        viewModel.lockedCountLiveData.observe(this, CallbackDispatcher(LockListUpdater(this, 1), 28))
        val scope = viewModel.viewModelScope
        val dispatcher = Dispatchers.IO
        // The scan runs off the main thread in viewModelScope, so it is cancelled when the view
        // model is cleared.
        scope.launch(dispatcher) {
            ScanInstalledAppsAction(viewModel).invoke()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        val view = inflater.inflate(R.layout.lock_main_page, container, false)
        // Each required lookup throws NullPointerException naming the missing resource id; only
        // main_content_container and arrow_layout are allowed to be absent and passed on as null.
        val toggleLayout = view.findViewById<View>(R.id.toggle_layout)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.resources.getResourceName(
                        R.id.toggle_layout
                    )
                )
            )
        val icon = toggleLayout.findViewById<ImageView>(R.id.more_icon)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    toggleLayout.resources.getResourceName(
                        R.id.more_icon
                    )
                )
            )
        // pop_window, menu, hint_view, location_background, main_content_listview and
        // search_color_layout are only checked for presence and are not kept.
        if (toggleLayout.findViewById<ImageView>(R.id.pop_window) == null) {
            throw NullPointerException(
                "Missing required view with ID: ".plus(
                    toggleLayout.resources.getResourceName(
                        R.id.pop_window
                    )
                )
            )
        }
        val holder = ContentInfoWrapper(icon, 2)
        val toolbarContainer = view.findViewById<View>(R.id.main_layout)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.resources.getResourceName(
                        R.id.main_layout
                    )
                )
            )
        val toolbar = B1_2.bind(toolbarContainer)
        val detailView = view.findViewById<RecyclerView>(R.id.again_content_container)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.resources.getResourceName(
                        R.id.again_content_container
                    )
                )
            )
        val menuButton = view.findViewById<ImageView>(R.id.menu_button)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.resources.getResourceName(
                        R.id.menu_button
                    )
                )
            )
        if (view.findViewById<ImageView>(R.id.menu) == null) {
            throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.resources.getResourceName(
                        R.id.menu
                    )
                )
            )
        }
        val switchView = view.findViewById<LinearLayout>(R.id.expand_panel)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.resources.getResourceName(
                        R.id.expand_panel
                    )
                )
            )
        val detailRow = view.findViewById<LinearLayout>(R.id.again_content)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.resources.getResourceName(
                        R.id.again_content
                    )
                )
            )
        val divider = view.findViewById<View>(R.id.divider)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.resources.getResourceName(
                        R.id.divider
                    )
                )
            )
        view.findViewById<FrameLayout>(R.id.hint_view)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.resources.getResourceName(
                        R.id.hint_view
                    )
                )
            )
        view.findViewById<FrameLayout>(R.id.location_background)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.resources.getResourceName(
                        R.id.location_background
                    )
                )
            )
        // Optional view: may be absent from the layout
        val panel = view.findViewById<LinearLayout>(R.id.main_content_container)
        view.findViewById<LinearLayout>(R.id.main_content_listview)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.resources.getResourceName(
                        R.id.main_content_listview
                    )
                )
            )
        val arrow = view.findViewById<View>(R.id.main_content_shadow)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.resources.getResourceName(
                        R.id.main_content_shadow
                    )
                )
            )
        val toggleRow = view.findViewById<RelativeLayout>(R.id.main_content_summary)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.resources.getResourceName(
                        R.id.main_content_summary
                    )
                )
            )
        // Optional view: may be absent from the layout
        val arrowLayout = view.findViewById<View>(R.id.arrow_layout)
        val extraInfo = ActionModeCallbackWrapper.bind(
            view.findViewById<View>(R.id.main_scroll_view)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        view.resources.getResourceName(
                            R.id.main_scroll_view
                        )
                    )
                )
        )
        val listView = view.findViewById<Switcher>(R.id.drag_item_layout)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.resources.getResourceName(
                        R.id.drag_item_layout
                    )
                )
            )
        val titleView = view.findViewById<TextView>(R.id.search_text_layout)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.resources.getResourceName(
                        R.id.search_text_layout
                    )
                )
            )
        val subtitleView = view.findViewById<TextView>(R.id.main_content_message)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.resources.getResourceName(
                        R.id.main_content_message
                    )
                )
            )
        if (view.findViewById<TextView>(R.id.search_color_layout) == null) {
            throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.resources.getResourceName(
                        R.id.search_color_layout
                    )
                )
            )
        }
        // Arguments are positional, so their order must match the ItemRowHolder constructor
        // parameters.
        binding = ItemRowHolder(
            view,
            holder,
            toolbar,
            detailView,
            menuButton,
            switchView,
            detailRow,
            divider,
            panel,
            arrow,
            toggleRow,
            arrowLayout,
            extraInfo,
            listView,
            titleView,
            subtitleView
        )
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any binding!! use after this point throws, including from listeners that fire late.
        binding = null
        // The hint counts as seen only if onResume actually showed it during this instance's life.
        if (hintPending) {
            AppLockSettings.prefs.encode("app_lock_first_enter", false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Setting each LiveData to its current value dispatches it to the observers again, so the
        // grid and the counts refresh on every resume.
        viewModel.appListLiveData.setValue(viewModel.appListLiveData.value)
        viewModel.lockedCountLiveData.setValue(viewModel.lockedCountLiveData.value)
        // A logged-out user always gets the switch unchecked and app_lock_enabled stored as false.
        if (!NetworkJobManager.getInstance(activity).isLogin()) {
            (binding!!.listView as Switcher).setChecked(false)
            AppLockSettings.prefs.encode("app_lock_enabled", false)
        }
        // All three permissions must be granted; the flag is cleared whether or not they were, so
        // the check runs once per request.
        if (pendingPermissionCheck) {
            val permissionsGranted = SystemUtils.canDrawOverlays(AppGlobals.appContext) &&
                    TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application) &&
                    SystemUtils.hasUsageStatsAccess(AppGlobals.appContext)
            if (permissionsGranted) {
                enableAppLock()
            } else {
                (binding!!.listView as Switcher).setChecked(false)
            }
            pendingPermissionCheck = false
        }
        // The stored setting is downgraded for display when usage-stats or overlay access is
        // missing, without rewriting the preference. Example: stored true with overlay denied
        // gives enabled false, an unchecked switch and disabled controls.
        var enabled = AppLockSettings.isAppLockEnabled()
        if (enabled && (!SystemUtils.hasUsageStatsAccess(requireActivity()) || !SystemUtils.canDrawOverlays(
                requireActivity()
            ))
        ) {
            enabled = false
        }
        // The flag is written before the activity starts, so the hint opens only on the first
        // resume where app lock is on and the fragment is visible.
        if (enabled && this.getUserVisibleHint()) {
            val store = AppLockSettings.prefs
            if (!store.decodeBool("app_lock_ever_turned_on", false)) {
                store.encode("app_lock_ever_turned_on", true)
                openHintLockSettings()
            }
        }
        // setChecked is called only when the switch's state differs from the computed value.
        if ((binding!!.listView as Switcher).checked != enabled) {
            (binding!!.listView as Switcher).setChecked(enabled)
        }
        setControlsEnabled(enabled)
        // The permission banner shows when either permission is missing, and kind 1 of
        // LockLayoutListener positions its image once layout is done.
        if (!SystemUtils.hasUsageStatsAccess(requireActivity()) || !SystemUtils.canDrawOverlays(requireActivity())) {
            ((binding!!.extraInfo as ActionModeCallbackWrapper).menuMap as RelativeLayout).setVisibility(View.VISIBLE)
            try {
                val observer = getActivity()!!.window.decorView.viewTreeObserver
                if (observer != null) {
                    if (observer.isAlive()) {
                        observer.addOnGlobalLayoutListener(LockLayoutListener(this, observer, 1))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            ((binding!!.extraInfo as ActionModeCallbackWrapper).menuMap as RelativeLayout).setVisibility(View.GONE)
        }
        // The first-entry hint needs both permissions, a logged-in user and app_lock_first_enter
        // still true, which is the default before it is ever stored.
        if (SystemUtils.hasUsageStatsAccess(requireActivity()) && SystemUtils.canDrawOverlays(requireActivity()) &&
            NetworkJobManager.getInstance(activity).isLogin() &&
            AppLockSettings.prefs.decodeBool("app_lock_first_enter", true)) {
            // The hint appears only while the switch is off; with the switch on, execution falls
            // through to the line that hides it.
            if (!(binding!!.listView as Switcher).checked) {
                ((binding!!.badge as B1_2).e as LinearLayout).setVisibility(View.VISIBLE)
                ((binding!!.badge as B1_2).g as TextView).setText(this.getString(R.string.tm_agent_secwiz_warning))
                // A ViewPositionListener is registered on the decor view's observer; any failure
                // here is printed and the hint is still marked as shown.
                try {
                    val observer = getActivity()!!.window.decorView.viewTreeObserver
                    val info = (binding!!.badge as B1_2).b as ImageView
                    if (observer != null) {
                        if (observer.isAlive()) {
                            observer.addOnGlobalLayoutListener(
                                ViewPositionListener(
                                    this,
                                    info,
                                    observer
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                hintPending = true
                // The early return keeps the hide call at the end of onResume from undoing the
                // hint just shown.
                return
            }
        }
        ((binding!!.badge as B1_2).e as LinearLayout).setVisibility(View.GONE)
    }

    /**
     * Runs after the pending permission check passes: opens the hint activity on first activation,
     * starts monitoring only if at least one locked-app key is stored, and enables the controls in
     * every case.
     */
    fun enableAppLock() {
        val store = AppLockSettings.prefs
        if (!store.decodeBool("app_lock_ever_turned_on", false)) {
            store.encode("app_lock_ever_turned_on", true)
            openHintLockSettings()
        }
        val lockedKeys = AppLockSettings.lockedAppsPrefs.allKeys()
        // Null keys count as an empty array. Example: zero stored keys means monitoring stays off
        // while the controls still become enabled.
        if ((lockedKeys ?: arrayOf<String>()).size != 0) {
            AppLockManager.enableMonitoring(true)
        }
        setControlsEnabled(true)
    }

    /**
     * Disabled shows lock_ic_disable; enabled shows lock_ic_sort_manage for sort order 1 and
     * lock_ic_enable for any other value, the same pairing LockClickListener applies. The arrow
     * view is visible only while the controls are disabled.
     */
    fun setControlsEnabled(enabled: Boolean) {
        binding!!.icon.setEnabled(enabled)
        binding!!.icon.setImageResource(
            if (enabled) {
                if (viewModel.sortOrder == 1) R.drawable.lock_ic_sort_manage
                else R.drawable.lock_ic_enable
            } else {
                R.drawable.lock_ic_disable
            }
        )
        (binding!!.detailView as RecyclerView).setEnabled(enabled)
        (binding!!.arrow as View).setVisibility(if (enabled) View.GONE else View.VISIBLE)
    }

    /**
     * Callers set app_lock_ever_turned_on to true around this call, which keeps the settings hint
     * from opening more than once.
     */
    fun openHintLockSettings() {
        val intent = Intent(activity, HintLockSettingActivity::class.java)
        intent.addFlags(67108864)
        intent.putExtra("hint_extra_type", 1)
        startActivity(intent)
    }

    /**
     * Opens the hint when the fragment becomes visible and app lock was never turned on, but only
     * with the switch checked and both permissions granted; here the flag is written after the
     * activity starts.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            val store = AppLockSettings.prefs
            if (!store.decodeBool("app_lock_ever_turned_on", false)) {
                // binding can still be null here, for example before onCreateView or after
                // onDestroy, so it is checked instead of using !!.
                val binding = binding
                if (binding != null && (binding.listView as Switcher).checked &&
                    SystemUtils.hasUsageStatsAccess(AppGlobals.appContext) &&
                    SystemUtils.canDrawOverlays(AppGlobals.appContext)) {
                    openHintLockSettings()
                    store.encode("app_lock_ever_turned_on", true)
                }
            }
        }
    }
}
