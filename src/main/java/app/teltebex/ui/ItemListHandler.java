/*
 * Runs on the handler's thread and builds the fragment's app list one item at a time. Message 1
 * carries one ListItem: the handler appends it to the fragment's list and notifies the adapter. It
 * also collects VPN-enabled items in pendingItems and remembers an item whose settings have closer
 * mode 3, along with that item's position. Message 10 ends the build: the collected VPN items are
 * sorted and moved to just before the last row. If no VPN items were collected, the remembered
 * item is removed and the progress dialog is dismissed. All messages are ignored while the
 * fragment is not attached or once dialogShown is set.
 */
package app.teltebex.ui;

import android.os.Handler;
import android.os.Message;

import app.connectivity.WifiCloserSettings;
import app.dispatch.ComparatorFactory;
import app.dispatch.TaskRunner;
import app.log.AppLog;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;

public final class ItemListHandler extends Handler {
    public final AppListFragment fragment;
    public final ArrayList<ListItem> pendingItems = new ArrayList<>();
    public ListItem pendingItem = null;

    public ItemListHandler(AppListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message message) {
        AppListFragment fragment = this.fragment;
        // Message 10 sets dialogShown, so any message that arrives after it, including a late item
        // message, is dropped.
        if (fragment.isAdded() && !fragment.isDetached() && !fragment.dialogShown) {
            int what = message.what;
            ArrayList<ListItem> arrayList = this.pendingItems;
            if (what != 1) {
                if (what == 10) {
                    fragment.dialogShown = true;
                    if (arrayList.size() <= 0) {
                        ListItem listItem = this.pendingItem;
                        if (listItem != null) {
                            // The adapter is told of a change at the recorded position, not of a
                            // removal.
                            fragment.items.remove(listItem);
                            fragment.adapter.notifyItemRangeChanged(fragment.vpnItemPosition, 1);
                        }
                        AppLog.info("AppFragment", "dismiss dialog anyway");
                        AppUtils.dismissDialog(fragment.progressDialog);
                        return;
                    }
                    // The VPN items are sorted with comparator type 2. removeAll then takes them
                    // out of wherever they landed, and they are reinserted just before the final
                    // row.
                    Collections.sort(arrayList, new ComparatorFactory(2));
                    fragment.items.removeAll(arrayList);
                    // Example: 10 items with 3 VPN items leave 7 after removal, so size is 6. The
                    // three are inserted at index 6, the former last row moves to index 9, and the
                    // notified range is 3 rows starting at 6.
                    int size = fragment.items.size() - 1;
                    fragment.items.addAll(size, arrayList);
                    arrayList.clear();
                    fragment.adapter.notifyItemRangeChanged(size, (fragment.items.size() - size) - 1);
                    // Posts a TaskRunner built with this handler and code 12 so that it runs 300
                    // ms later.
                    fragment.handler.postDelayed(new TaskRunner(this, 12), 300);
                    AppListFragment.updateVisibleRange(fragment, fragment.recyclerView);
                    // When the lost-VPN tip is prepared, the row at vpnItemPosition is redrawn,
                    // but only if a non-negative position was recorded.
                    if (fragment.prepareLostVpnTip(1, "item list done")) {
                        int position = fragment.vpnItemPosition;
                        if (position >= 0) {
                            fragment.adapter.notifyItemChanged(position);
                        }
                    }
                }
            } else {
                ListItem receivedItem = (ListItem) message.obj;
                WifiCloserSettings wifiCloserSettings = receivedItem.info;
                if (wifiCloserSettings != null && wifiCloserSettings.closerMode == 3) {
                    // The position is read before the add, so it equals the index the item is
                    // about to take.
                    fragment.vpnItemPosition = fragment.items.size();
                    this.pendingItem = receivedItem;
                }
                AppItem appItem = receivedItem.appItem;
                // Items without an app item, or whose app has vpnEnabled false, are appended but
                // not collected for the reordering.
                if (appItem != null && appItem.vpnEnabled) {
                    arrayList.add(receivedItem);
                }
                fragment.items.add(receivedItem);
                fragment.adapter.notifyItemChanged(fragment.items.size() - 1);
            }
        }
    }
}
