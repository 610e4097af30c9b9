/*
 * Lets the user pick apps from BillingAppHelper's owned-app list and file them into one of the
 * helper's three app lists. onCreate builds the adapter around that list. A tap or long press
 * toggles an entry in selectedItems, keyed by package name, and starts or refreshes an action mode
 * whose title shows the count. The action-mode menu item files each selected app by the category
 * VpnUtil reports, saves a matching flag in EvriVoPrefs, posts an AppLoadedEvent and closes the
 * screen. onStart runs loadApps only while loadState is still STATE_UNKNOWN, and onDestroy clears
 * the helper's cachedApps.
 */
package com.pelsavio.billingsecurity.ui;

import app.workers.TaskDispatcher;

import app.messages.DispatchHandler;

import app.callbacks2.VpnUtil;

import app.billing2.AppItem;
import app.billing2.BillingAppHelper;
import app.billing2.EvriVoPrefs;
import app.billing2.AppUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import app.evrivo.ui.AppItemHolder;
import app.evrivo.ui.AppListAdapter;

import app.billing2.AppLoadedEvent;

import app.overlay.OverlayDetector;

import app.log.AppGlobals;

import org.greenrobot.eventbus.EventBus;

import enums.ConstraintAnchorType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The activity is its own action-mode callback and list click listener, so the list callbacks and
 * the action mode all read and write the same selection fields below.
 */
public class EvriVoAppAddActivity extends TrackedActivity implements ActionMode.Callback, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public static final int DEFAULT_STATE = 0;
    /**
     * onCreate sets STATE_UNKNOWN and onStart calls loadApps only in that state; loadApps switches
     * to STATE_LOADING, so later onStart calls just reattach the adapter instead of loading again.
     */
    private static final int STATE_LOADING = 2;
    private static final int STATE_UNKNOWN = 1;
    /**
     * 适配器
     */
    public AppListAdapter adapter;
    /**
     * 操作模式
     */
    public ActionMode actionMode;
    /**
     * 应用列表
     */
    public ArrayList< AppItem > items = new ArrayList< AppItem >();
    /**
     * 列表View
     */
    public ListView listView;
    /**
     * 加载状态
     */
    public int loadState = STATE_UNKNOWN;
    /**
     * 选择的应用列表
     */
    public final HashMap< String, AppItem > selectedItems = new HashMap< String, AppItem >();
    /**
     * Marks the adapter disabled and redraws the list, then sets STATE_LOADING so onStart won't
     * start a second load. It then starts a new thread running a TaskDispatcher built from the
     * helper, this activity, loadCallback and the argument 4.
     */
    public final void loadApps() {
        AppListAdapter appListAdapter = this.adapter;
        appListAdapter.disabled = true;
        appListAdapter.notifyDataSetChanged();
        this.adapter.notifyDataSetChanged();
        this.loadState = STATE_LOADING;
        // The adapter is reattached only when ConstraintAnchorType.ordinal(2) returns 1 or 2;
        // otherwise the list keeps its current adapter.
        int order = ConstraintAnchorType.ordinal(2);
        if (order == 1 || order == 2) {
            this.listView.setAdapter(this.adapter);
        }
        BillingAppHelper instance = BillingAppHelper.getInstance();
        new Thread(new TaskDispatcher(instance, this, this.loadCallback, 4)).start();
    }
    /**
     * 加载回调
     */
    public final DispatchHandler loadCallback = new DispatchHandler(this, 14);

    /**
     * Works the same whichever menu item was clicked. Under the helper's listLock, each selected
     * app with a package name is added to guardedApps, lockedApps or purchasedApps by its VpnUtil
     * category, and that list is re-sorted. Its flag is saved and an AppLoadedEvent names the
     * changed group. Afterwards the selection count is tracked, the mode is finished, a toast is
     * shown and the activity closes.
     */
    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        BillingAppHelper instance = BillingAppHelper.getInstance();
        Map< String, AppItem > map = this.selectedItems;
        synchronized (instance.listLock) {
            for (AppItem item2 : map.values()) {
                String packageName = item2.packageName;
                // An entry with a null or empty package name is not filed, flagged or tracked, but
                // it still counts toward the total tracked after the loop.
                if (!TextUtils.isEmpty(packageName)) {
                    String category = VpnUtil.getCategory(this, packageName);
                    if ("12007".equals(category)) {
                        // This thread already holds listLock from the outer block; Java monitors
                        // are reentrant, so entering it again does not block.
                        synchronized (instance.listLock) {
                            instance.guardedApps.add(item2);
                            instance.sortApps(instance.guardedApps);
                        }
                        EvriVoPrefs.setFlag(packageName, true);
                        EventBus.getDefault().post(new AppLoadedEvent("launcher_finance_changed"));
                    } else if ("12019".equals(category)) {
                        instance.lockedApps.add(item2);
                        instance.sortApps(instance.lockedApps);
                        EvriVoPrefs.setOtherFlag(packageName, true);
                        EventBus.getDefault().post(new AppLoadedEvent("launcher_shopping_changed"));
                    } else {
                        // Any other category, including a null result, lands here. The package is
                        // added to the stored set of other packages, so re-adding a package that
                        // is already stored leaves the set unchanged.
                        instance.purchasedApps.add(item2);
                        instance.sortApps(instance.purchasedApps);
                        HashSet< String > hashSet = EvriVoPrefs.getOthers();
                        hashSet.add(packageName);
                        EvriVoPrefs.saveOthers(hashSet);
                        EventBus.getDefault().post(new AppLoadedEvent("launcher_others_changed"));
                    }
                    FireBaseTracker.getInstance(this).trackEvriVoAppAdd(AppUtils.getAppLabel(this, packageName), packageName, AppUtils.getVersionCode(this, packageName));
                    OverlayDetector.refreshTrustedList();
                }
            }
        }
        // The count uses selectedItems.size(), so it includes entries skipped for an empty package
        // name.
        FireBaseTracker.getInstance(AppGlobals.appContext).trackEvriVoAddApps(this.selectedItems.size());
        // Finishing the mode runs onDestroyActionMode, which clears selectedItems; the count above
        // has to be read before this point.
        ActionMode actionMode = this.actionMode;
        if (actionMode != null) {
            actionMode.finish();
        }
        Toast.makeText(this, 2131887712, Toast.LENGTH_LONG).show();
        finish();
        return true;
    }

    /**
     * onCreate resets loadState to STATE_UNKNOWN, so the onStart that follows triggers loadApps.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(2131887634);
        setContentView(2131558824);
        this.listView = (ListView) findViewById(2131361931);
        this.loadState = STATE_UNKNOWN;
        // items and adapter.items end up as the same list object, so a position passed to the
        // click callbacks indexes items directly.
        this.items = BillingAppHelper.getInstance().getOwnedApps();
        ArrayList< AppItem > ownedApps = this.items;
        AppListAdapter appListAdapter = new AppListAdapter();
        // The fresh empty list given to the adapter here is replaced by ownedApps four lines
        // below.
        ArrayList< AppItem > initialItems = appListAdapter.items = new ArrayList< AppItem >();
        appListAdapter.disabled = false;
        initialItems.clear();
        appListAdapter.inflater = (LayoutInflater) getSystemService("layout_inflater");
        appListAdapter.items = ownedApps;
        this.adapter = appListAdapter;
        this.listView.setAdapter(appListAdapter);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
    }

    /**
     * Adds the single menu entry and keeps the mode, so the click handlers can tell that a mode is
     * already open.
     */
    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu.addSubMenu(2131886239).getItem().setIcon(2131230961).setShowAsAction(2);
        this.actionMode = mode;
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // cachedApps belongs to the shared helper, so it is cleared under its cacheLock when this
        // screen is destroyed.
        BillingAppHelper instance = BillingAppHelper.getInstance();
        synchronized (instance.cacheLock) {
            instance.cachedApps.clear();
        }
    }

    /**
     * Clears every item's checked flag and the selection map, redraws the rows and nulls
     * actionMode, so the next tap or long press starts a new mode.
     */
    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        for (AppItem item : this.items) {
            item.checked = false;
        }
        this.selectedItems.clear();
        this.adapter.notifyDataSetChanged();
        this.actionMode = null;
    }

    /**
     * Keeps the map, the row checkbox (reached through the view's AppItemHolder tag) and the
     * item's checked flag in step. Example: the first tap on an app adds it and starts the mode
     * with a count of 1. A second tap removes it, and invalidate runs onPrepareActionMode, which
     * finishes the mode because the count is now 0.
     */
    @Override
    public final void onItemClick(AdapterView< ? > adapterView, View view, int position, long id) {
        AppItem appItem = this.items.get(position);
        AppItemHolder holder = (AppItemHolder) view.getTag();
        if (this.selectedItems.containsKey(appItem.packageName)) {
            this.selectedItems.remove(appItem.packageName);
            holder.checkBox.setChecked(false);
            appItem.checked = false;
        } else {
            this.selectedItems.put(appItem.packageName, appItem);
            holder.checkBox.setChecked(true);
            appItem.checked = true;
        }
        if (this.actionMode == null) {
            startActionMode(this);
        } else {
            this.actionMode.invalidate();
        }

    }

    /**
     * With no mode open, the app is put into selectedItems and the mode is started, but its
     * checked flag and checkbox are left as they were. With a mode open, a long press acts like a
     * tap. Returning true consumes the press.
     */
    @Override
    public final boolean onItemLongClick(AdapterView< ? > adapterView, View view, int i, long j) {
        AppItem app = this.items.get(i);
        if (this.actionMode == null) {
            this.selectedItems.put(app.packageName, app);
            this.adapter.notifyDataSetChanged();
            startActionMode(this);
        } else {
            onItemClick(adapterView, view, i, j);
        }
        return true;
    }

    /**
     * Titles the mode with the selection count through a format string. At zero it finishes the
     * mode instead, which triggers onDestroyActionMode.
     */
    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        int size = this.selectedItems.size();
        if (size > 0) {
            mode.setTitle(String.format(getString(2131888283), String.valueOf(size)));
        } else {
            ActionMode actionMode = this.actionMode;
            if (actionMode != null) {
                actionMode.finish();
            }
        }
        return true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // An exception thrown by loadApps is printed and not rethrown, so the activity keeps
        // starting.
        if (this.loadState == STATE_UNKNOWN) {
            try {
                loadApps();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.listView.setAdapter(this.adapter);
        }
    }
}
