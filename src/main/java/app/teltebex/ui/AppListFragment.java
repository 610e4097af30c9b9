/*
 * Builds and keeps the RecyclerView list of apps used for category selection and VPN selection.
 * All rows live in the items list that the adapter renders: header rows carry a level, app rows an
 * AppItem, status rows a WifiCloserSettings, and the demo row keeps every default. loadApps and
 * postStatus do the lookups and send each finished row to handler as message 1, so they never
 * touch items directly. Lifecycle callbacks seed the first rows, start a background TaskRunner and
 * refresh state on EventBus events. The scroll listener keeps the visible range current, and
 * prepareLostVpnTip reads that range to decide whether the VPN header is on screen.
 */
package app.teltebex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.android.base.accessibility.TmA11yService;
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication;
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.PromotionActivity;
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.WebGuardDemoActivity;
import com.pelsavio.uicomponent.WrapContentLinearLayoutManager;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.greenrobot.eventbus.ThreadMode;

import app.callbacks2.CategoryMap;
import app.callbacks2.CategoryType;
import app.callbacks2.VpnUtil;
import app.connectivity.WifiCloserSettings;
import app.coroutine.EventBus;
import app.coroutine.EventBusHolder;
import app.crash2.AppAuthManager;
import app.dialog.DialogButtonListener;
import app.dialog2.DialogBuilder;
import app.dispatch.TaskRunner;
import app.hub2.CountHolder;
import app.log.Logger2;
import app.resources2.LabelEntry;
import app.resources2.WtpListAdapter;
import app.util.AppUtils;
import app.prefs.PrefsHolder;
import category.CategorySelection;
import strings.StringUtils2;
import debug.DebugLog;

public class AppListFragment extends Fragment {
    /**
     * Shared with the adapter built in onCreateView, so vpnItemPosition and the visible positions
     * are all indexes into this list.
     */
    public final ArrayList items = new ArrayList();
    public final PackageManager packageManager = app.util.AppUtils.getPackageManager();
    public WtpListAdapter adapter;
    public Context context = null;
    /**
     * Written only by updateVisibleRange.
     */
    public int firstVisiblePosition;
    public final ItemListHandler handler = new ItemListHandler(this);
    /**
     * The last visible position minus a share for topVisibleHeight, so rows hidden under the top
     * area are not counted as on screen.
     */
    public int lastVisiblePosition;
    /**
     * Its keys are the source list when loadApps runs with vpnOnly, and it must be set before then
     * because loadApps dereferences it without a check.
     */
    public CategoryMap categoryMap;
    /**
     * Last seen value of CategorySelection.isEnabled; refreshStatus redraws the whole list only
     * when the live value differs from it.
     */
    public boolean statusOn = false;
    public PopupWindow popupWindow = null;
    /**
     * Source list when loadApps runs without vpnOnly; null or empty means no rows are produced.
     */
    public ArrayList packageNames;
    public RecyclerView recyclerView;
    /**
     * Latch: once set, prepareLostVpnTip returns false on every later call.
     */
    public boolean vpnTipPrepared = false;
    /**
     * While true, shouldShowLostVpnTip always returns false.
     */
    public boolean vpnTipShown = false;
    /**
     * Index of the VPN header row, or -1 when none is known; the single-row notify calls check for
     * a value of 0 or more first.
     */
    public int vpnItemPosition = -1;
    public ProgressDialog progressDialog = null;
    /**
     * Reset in onCreateView; onResume shows the progress dialog only while it is false.
     */
    public boolean dialogShown = false;
    /**
     * Taken from the count of an EV_TOP_VISIBLE_HEIGHT event.
     */
    public int topVisibleHeight = 0;
    /**
     * Divisor in updateVisibleRange, so it must never be 0.
     */
    public int scrollMode = 1;
    /**
     * Row whose fields keep their defaults; null until some path creates the demo row.
     */
    public ListItem demoItem = null;

    /**
     * Runs one package lookup per name and sends a row for each installed, enabled app that is not
     * filtered out. When the lookup fails or the app is disabled, no row is made and the stored
     * selection is cleared under "vpn_" plus the name in VPN mode, or under the bare name
     * otherwise.
     */
    public static void loadApps(AppListFragment fragment, boolean vpnOnly) {
        PackageManager packageManager = fragment.packageManager;
        Collection packages;
        if (vpnOnly) {
            packages = fragment.categoryMap.keySet();
        } else {
            packages = fragment.packageNames;
        }

        if (packages != null && packages.size() != 0) {
            for (String packageName : (Collection<String>) packages) {
                PackageInfo packageInfo;
                try {
                    // Any lookup exception becomes null and is then handled like an uninstalled
                    // app.
                    packageInfo = packageManager.getPackageInfo(packageName, 64);
                } catch (Exception ignored) {
                    packageInfo = null;
                }
                AppItem appItem = new AppItem();
                appItem.icon = null;
                appItem.installed = false;
                appItem.packageName = packageName;
                appItem.vpnEnabled = vpnOnly;
                if (packageInfo == null || packageInfo.applicationInfo == null || !packageInfo.applicationInfo.enabled) {
                    if (vpnOnly) {
                        CategorySelection.store.putBoolean("vpn_" + packageName, false);
                    } else {
                        CategorySelection.store.putBoolean(packageName, false);
                    }
                } else {
                    // In VPN mode, a normal or shared package whose category is allowed for its
                    // mapped type gets no row, and any stored VPN flag it has is cleared.
                    if (vpnOnly && (fragment.categoryMap.isNormal(packageName) || fragment.categoryMap.isShared(packageName))
                            && VpnUtil.isAllowedForMode(VpnUtil.getCategory(fragment.getActivity(), packageName), (CategoryType) fragment.categoryMap.get(packageName))) {
                        Logger2.info("AppFragment", "ignored: " + fragment.categoryMap.get(packageName) + ", " + packageName);
                        if (CategorySelection.isVpnEnabled(packageName)) {
                            CategorySelection.store.putBoolean("vpn_" + packageName, false);
                        }
                        continue;
                    }
                    appItem.installed = true;
                    appItem.icon = packageInfo.applicationInfo.loadIcon(packageManager);
                    try {
                        // The cast to String throws when the label is another CharSequence type;
                        // in that case, or on any other failure, the package name becomes the
                        // label.
                        appItem.appName = (String) packageInfo.applicationInfo.loadLabel(packageManager);
                    } catch (Exception e) {
                        e.printStackTrace();
                        appItem.appName = appItem.packageName;
                    }
                    ListItem listItem = new ListItem();
                    listItem.enabled = false;
                    listItem.level = -1;
                    listItem.info = null;
                    listItem.appItem = appItem;
                    // The row keeps level -1 and info null, so ListItem.toString reports it
                    // through its AppItem.
                    fragment.handler.obtainMessage(1, listItem).sendToTarget();
                }
            }
        }
    }

    public static void postStatus(AppListFragment fragment, int mode) {
        WifiCloserSettings closerSettings = new WifiCloserSettings(1);
        closerSettings.reminderEnabled = false;
        closerSettings.closerMode = mode;
        closerSettings.reminderEnabled = VpnUtil.isVpnConnected();
        ListItem listItem = new ListItem();
        listItem.enabled = false;
        listItem.level = -1;
        listItem.appItem = null;
        listItem.info = closerSettings;
        fragment.handler.obtainMessage(1, listItem).sendToTarget();
    }

    /**
     * Tag 3 picks one title and message pair, and any other tag picks the other; both dialogs show
     * a single negative button.
     */
    public static void showErrorDialog(AppListFragment fragment, int tag) {
        DialogBuilder dialogBuilder = new DialogBuilder(fragment.context);
        int titleRes;
        if (tag == 3) {
            titleRes = 2131888720;
        } else {
            titleRes = 2131886098;
        }
        dialogBuilder.setTitle(titleRes);
        int msgRes;
        if (tag == 3) {
            msgRes = 2131888713;
        } else {
            msgRes = 2131886095;
        }
        dialogBuilder.setMessage(msgRes);
        dialogBuilder.setNegativeButton(2131887572, new DialogButtonListener(20));
        dialogBuilder.show2();
    }

    /**
     * Updates the visible range only for a linear layout manager and leaves both fields unchanged
     * otherwise.
     */
    public static void updateVisibleRange(AppListFragment fragment, RecyclerView view) {
        int lastVisible;
        if (view != null) {
            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                lastVisible = manager.findLastVisibleItemPosition();
                fragment.firstVisiblePosition = manager.findFirstVisibleItemPosition();
                // Integer math: with scrollMode 1 and topVisibleHeight 3, (0 + 3) / 1 = 3 is
                // subtracted; with topVisibleHeight 0 the last visible position is kept as it is.
                fragment.lastVisiblePosition = lastVisible - ((((fragment.scrollMode * 9) / 10) + fragment.topVisibleHeight) / fragment.scrollMode);
            }
        }
    }

    /**
     * Collects the package names of VPN app rows whose stored VPN flag is on, skipping header,
     * status and demo rows; returns an empty list when there are no rows.
     */
    public final ArrayList getVpnPackageNames() {
        ArrayList arrayList = new ArrayList();
        if (this.items != null && this.items.size() > 0) {
            Iterator it = this.items.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ListItem listItem = (ListItem) it.next();
                if (listItem.appItem != null && listItem.appItem.vpnEnabled && CategorySelection.isVpnEnabled(listItem.appItem.packageName)) {
                    arrayList.add(listItem.appItem.packageName);
                }
            }
        }
        return arrayList;
    }

    public final boolean shouldShowLostVpnTip() {
        // True only when the tip has not been shown, VPN is allowed, the VPN is neither connected
        // nor transitioning, and the previous VPN state is not 1, 2 or 4.
        return !this.vpnTipShown && CategorySelection.isVpnAllowed() && !VpnUtil.isVpnConnected() && !VpnUtil.isTransitioning() && VpnUtil.getPreviousState() != 1 && VpnUtil.getPreviousState() != 2 && VpnUtil.getPreviousState() != 4;
    }

    public final void refreshStatus() {
        Logger2.debug("AppFragment", "onStatusChanged");
        // Same demo-row condition as onCreateView; a new demo row goes to index 0 here.
        if (CategorySelection.isEnabled() && PrefsHolder.prefs.getBoolean("first_show_feature_demo_tip", true) && app.util.AppUtils.isAppInstalled(getActivity(), "com.android.chrome") && CategorySelection.isSelected("com.android.chrome")) {
            if (this.demoItem == null) {
                this.demoItem = new ListItem();
                this.items.add(0, this.demoItem);
                this.adapter.notifyDataSetChanged();
            }
        } else if (this.demoItem != null) {
            this.items.remove(this.demoItem);
            this.adapter.notifyDataSetChanged();
        }
        // A full redraw happens only when the enabled state has changed since it was last
        // recorded.
        if (CategorySelection.isEnabled() != this.statusOn) {
            Logger2.info("AppFragment", "onStatusChanged, really changed");
            this.statusOn = CategorySelection.isEnabled();
            this.adapter.notifyDataSetChanged();
        }
        // View.setForeground needs API 23; the overlay drawable is shown while the feature is off
        // and cleared while it is on.
        if (Build.VERSION.SDK_INT >= 23) {
            this.recyclerView.setForeground(this.statusOn ? null : getResources().getDrawable(2131231573));
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger2.debug("AppFragment", "onActivityCreated, " + this);
        this.statusOn = CategorySelection.isEnabled();
        String str = "AppFragment";
        Logger2.debug(str, "initData, " + this);
        // The first-use flag defaults to the opposite of partner onboarding; while it is set, the
        // promotion screen opens instead of the progress dialog.
        if (PrefsHolder.prefs.getBoolean("first_use_cs", !AppAuthManager.isPartnerOnboard())) {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, PromotionActivity.class);
            intent.putExtra("EXTRA_SHOW_MIGRATE", false);
            activity.startActivity(intent);
        } else if (TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application)) {
            Logger2.verbose(str, "show progress dialog");
            this.progressDialog = AppUtils.showProgressDialog(getActivity(), getString(2131888725));
        }
        // Runs on every call, whichever branch above was taken.
        new Thread(new TaskRunner(this, 13)).start();
    }

    @Override
    public final void onAttach(Activity activity) {
        Logger2.debug("AppFragment", "onAttach activity, " + this);
        super.onAttach(activity);
        // Both onAttach overloads store the context, so it is set whichever overload the platform
        // calls.
        this.context = activity;
    }

    @Override
    public final void onAttach(Context context2) {
        Logger2.debug("AppFragment", "onAttach context, " + this);
        super.onAttach(context2);
        this.context = context2;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger2.debug("AppFragment", "onCreate");
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps items and the other fields across configuration changes;
        // registration here is paired with unregister in onDestroy.
        setRetainInstance(true);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.debug("AppFragment", "onCreateView");
        this.dialogShown = false;
        View view = inflater.inflate(2131558961, container, false);
        this.recyclerView = (RecyclerView) view.findViewById(2131362532);
        this.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager());
        this.adapter = new WtpListAdapter(this, getActivity(), this.items);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setOnScrollListener(new ScrollListener(this, 0));
        // The demo row is appended before the mode header row, so it sits first only when items
        // starts empty.
        if (CategorySelection.isEnabled() && PrefsHolder.prefs.getBoolean("first_show_feature_demo_tip", true) && app.util.AppUtils.isAppInstalled(getActivity(), "com.android.chrome") && CategorySelection.isSelected("com.android.chrome")) {
            if (this.demoItem == null) {
                this.demoItem = new ListItem();
                this.items.add(this.demoItem);
            }
        }
        int mode = CategorySelection.getMode();
        ListItem listItem = new ListItem();
        listItem.enabled = false;
        listItem.appItem = null;
        listItem.info = null;
        // A level of 0 or more makes this the header row; it carries the current mode.
        listItem.level = mode;
        this.items.add(listItem);
        return view;
    }

    @Override
    public final void onDestroy() {
        Logger2.debug("AppFragment", "onDestroy");
        // Drops pending row messages and delayed popup runnables so none of them run after
        // destruction.
        this.handler.removeCallbacksAndMessages(null);
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
        app.util.AppUtils.dismissDialog(this.progressDialog);
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onDetach() {
        Logger2.debug("AppFragment", "onDetach, " + this);
        super.onDetach();
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so adapter calls here are made from the
     * UI thread; an empty label is ignored.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LabelEntry event) {
        String action = event.label;
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("EV_STATUS_CHANGED")) {
                refreshStatus();
            } else if (action.equals("EV_VPN_CHANGED")) {
                // Uses bottom offset 1, the same as onResume.
                prepareLostVpnTip(1, action);
                if (this.vpnItemPosition >= 0) {
                    this.adapter.notifyItemChanged(this.vpnItemPosition);
                }
                // Refreshes rows after the header with a non-null payload; for example, a header
                // at 2 with 10 rows gives start 3 and count 6.
                this.adapter.notifyItemRangeChanged(this.vpnItemPosition + 1, (this.items.size() - this.vpnItemPosition) - 2, new Object());
            } else if (action.equals("EV_TOP_VISIBLE_HEIGHT")) {
                this.topVisibleHeight = event.count;
            }
        }
    }

    @Override
    public final void onResume() {
        Logger2.debug("AppFragment", "onResume");
        super.onResume();

        if (prepareLostVpnTip(1, "onResume")) {
            Logger2.info("AppFragment", "needToShowLostVpnTip in onResume");
        }
        if (this.vpnItemPosition >= 0) {
            this.adapter.notifyItemChanged(this.vpnItemPosition);
        }

        refreshStatus();
        // A progress dialog is shown only when none is already showing, so repeated resumes do not
        // stack dialogs.
        if (!this.dialogShown && CategorySelection.isEnabled()) {
            if (this.progressDialog == null || !this.progressDialog.isShowing()) {
                this.progressDialog = AppUtils.showProgressDialog(getActivity(), getString(2131888725));
            }
        }
    }

    @Override
    public final void onStop() {
        Logger2.debug("AppFragment", "onStop");
        // Compares the shown VPN selection with VpnUtil.selectedApps only while the VPN is
        // connected. Mutual containsAll ignores order and duplicates; any difference posts a
        // CountHolder carrying the new count, and a null selectedApps skips the post.
        if (VpnUtil.isVpnConnected()) {
            ArrayList vpnPackageNames = getVpnPackageNames();
            AbstractCollection collection = VpnUtil.selectedApps;
            if (collection != null && (!vpnPackageNames.containsAll(collection) || !collection.containsAll(vpnPackageNames))) {
                EventBus eventBus = EventBusHolder.getInstance();
                CountHolder countEvent = new CountHolder(vpnPackageNames.size());
                EventBus.post(eventBus, countEvent);
            }
        }
        super.onStop();
    }

    /**
     * The state is logged before any check. Returns true at most once per fragment: the tip must
     * not be prepared yet, the adapter must exist, shouldShowLostVpnTip must hold, and the header
     * must lie between firstVisiblePosition and lastVisiblePosition minus bottomOffset. With first
     * 0, last 8 and offset 3, only positions 0 to 5 qualify.
     */
    public final boolean prepareLostVpnTip(int bottomOffset, String forWhat) {
        StringBuilder sb = StringUtils2.concat("prepareLostVpnTip for : ", forWhat, ", mLostVpnTipPrepared: ").append(this.vpnTipPrepared).append(", needToShowLostVpnTip: ").append(shouldShowLostVpnTip()).append(", isVpnHeaderInScreen: ");
        sb.append(this.vpnItemPosition >= 0 && this.vpnItemPosition >= this.firstVisiblePosition && this.vpnItemPosition <= this.lastVisiblePosition - bottomOffset);
        Logger2.debug("AppFragment", sb.toString());
        if (this.vpnTipPrepared || this.adapter == null || !shouldShowLostVpnTip() || this.vpnItemPosition < 0 || this.vpnItemPosition < this.firstVisiblePosition || this.vpnItemPosition > this.lastVisiblePosition - bottomOffset) {
            return false;
        }
        DebugLog.log("Prepared LostVpnTip for ", forWhat, "AppFragment");
        this.vpnTipPrepared = true;
        return true;
    }

    /**
     * True when more visible rows lie above the header than below it; with first 0, last 10 and
     * header 7, above is 7 and below is 3, so the result is true.
     */
    public final boolean isVpnHeaderAboveCenter() {
        int above = this.vpnItemPosition - this.firstVisiblePosition;
        int below = this.lastVisiblePosition - this.vpnItemPosition;
        Logger2.info("AppFragment", "VpnHeader, aboveItems: " + above + ", belowItems: " + below);
        return above > below;
    }

    public final synchronized void showPopupWindow(View v, boolean isTipPopup, boolean forVpnOrDemo) {
        Logger2.debug("AppFragment", "showPopupWindow, delay: 500");
        // Delayed by 500 ms on handler, so onDestroy's removeCallbacksAndMessages cancels it if it
        // has not run yet.
        this.handler.postDelayed(new ShowPopupRunnable(this, v, isTipPopup, forVpnOrDemo), 500);
    }

    public final void showFeatureDemo(Context context) {
        // Adds the demo row at index 0 only on first show when no row exists yet; in every other
        // case it opens the demo screen.
        if (PrefsHolder.prefs.getBoolean("first_show_feature_demo_tip", true) && this.demoItem == null) {
            this.demoItem = new ListItem();
            this.items.add(0, this.demoItem);
        } else {
            String str = WebGuardDemoActivity.LOG_TAG;
            context.startActivity(new Intent(context, WebGuardDemoActivity.class));
        }
        // Checked because this can run before onCreateView has built the adapter.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }
}
