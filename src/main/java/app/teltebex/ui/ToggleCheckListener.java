/*
 * Handles checked changes for switches in two different lists, chosen by mode. Mode 0 serves the
 * app list fragment: it reads the row's ListItem by layout position and stores the app's selection
 * under a 'vpn_'-prefixed key or the plain package name. It may then start the VPN, auto-select
 * the default browser for certain messaging apps, and send an analytics event when an app is
 * checked. Any other mode sets the dirty flag of the adapter item at the bound position and posts
 * a SelectionChangedEvent on the event bus.
 */
package app.teltebex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import app.callblock4.TripleKey;
import app.callbacks2.VpnUtil;
import app.coroutine.EventBus;
import app.dialog2.AdapterViewHolder;
import app.prefs.PrefsHolder;
import category.CategorySelection;
import app.ui.list.AppListAdapter;
import app.ui.list.AppViewHolder;
import app.ui.list.SelectionChangedEvent;
import app.util.AppUtils;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.wtp.accessibility.SpecialIMManager;

import java.util.ArrayList;

public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final Object data;
    public final RecyclerView.ViewHolder viewHolder;

    public ToggleCheckListener(Object data, RecyclerView.ViewHolder viewHolder, int mode) {
        this.mode = mode;
        this.data = data;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.mode) {
            case 0:
                AppListFragment appListFragment = (AppListFragment) this.data;
                // The layout position is used to index the fragment's items, so the adapter must
                // show exactly that list in the same order.
                ListItem listItem = (ListItem) appListFragment.items.get(((AdapterViewHolder) this.viewHolder).getLayoutPosition());
                AppItem appItem = listItem.appItem;
                // A row without an app item is ignored, and no analytics event is sent for it.
                if (appItem == null) {
                    return;
                }
                if (appItem.vpnEnabled) {
                    String vpnPackageName = appItem.packageName;
                    // Key example: package a.b is stored as 'vpn_a.b' for a VPN app and as 'a.b'
                    // otherwise.
                    CategorySelection.prefs.encode("vpn_" + vpnPackageName, isChecked);
                    // The VPN starts automatically only on a check, and only when the turn-off tip
                    // has not been shown, no VPN is connected or changing state, and the
                    // protection content provider is unavailable.
                    if (isChecked && !PrefsHolder.prefs.getBoolean("vpn_turn_off_tip_shown", false) && !VpnUtil.isVpnConnected()
                            && !VpnUtil.isTransitioning()
                            && !AppUtils.isProviderAvailable(appListFragment.getActivity(),
                                    "content://com.pelsavio.otg.provider.Protection/protection")) {
                        ArrayList<String> vpnPackageNames = appListFragment.getVpnPackageNames();
                        // The VPN is started for that list, and vpn_status is saved as true, only
                        // when getVpnPackageNames returns exactly one name.
                        if (vpnPackageNames.size() == 1) {
                            VpnUtil.startVpnForApps(appListFragment.getActivity(), vpnPackageNames, false);
                            CategorySelection.prefs.encode("vpn_status", true);
                        }
                    }
                } else {
                    String packageName = appItem.packageName;
                    CategorySelection.prefs.encode(packageName, isChecked);
                    if (isChecked) {
                        Context context = appListFragment.context;
                        String browserPackage = null;
                        try {
                            // resolve the default browser
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://"));
                            PackageManager packageManager;
                            ResolveInfo resolveInfo;
                            if (context != null && (packageManager = context.getPackageManager()) != null) {
                                // 65536 is MATCH_DEFAULT_ONLY, so only activities that accept the
                                // default category are considered.
                                resolveInfo = packageManager.resolveActivity(intent, 65536);
                            } else {
                                resolveInfo = null;
                            }
                            if (resolveInfo != null) {
                                ActivityInfo activityInfo = resolveInfo.activityInfo;
                                if (activityInfo != null) {
                                    browserPackage = activityInfo.packageName;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (browserPackage != null && !browserPackage.isEmpty()) {
                            try {
                                // The browser is selected as well only when the checked app is in
                                // the special messaging set, the resolved browser is in the known
                                // browser set, and the browser appears in this fragment's package
                                // list. The whole list is then redrawn so the browser's switch
                                // shows the change.
                                if (SpecialIMManager.SPECIAL_IM_SET.contains(appItem.packageName) && SpecialIMManager.BROWSER_APP_SET.contains(browserPackage) && appListFragment.packageNames.contains(browserPackage)) {
                                    CategorySelection.prefs.encode(browserPackage, true);
                                    appListFragment.adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Analytics fire only on a check, for both VPN and non-VPN apps, and the last
                // argument is always false here.
                if (isChecked) {
                    FireBaseTracker.getInstance(appListFragment.context).trackSafeSurfingAppAdd(appItem.vpnEnabled, appItem.appName, appItem.packageName, false);
                }
                return;
            default:
                ((TripleKey) ((AppListAdapter) this.data).items.get(((AppViewHolder) this.viewHolder).getBindingAdapterPosition())).dirty = isChecked;
                EventBus.getDefault().post(new SelectionChangedEvent());
                return;
        }
    }
}
