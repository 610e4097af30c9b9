/*
 * Leaves edit mode for one tab and applies the removals chosen there. It first restores the same
 * view state as ExitEditClickListener: tip visible, arrows hidden, normal background, and all
 * three sections opaque and enabled. If the fragment has pending items, it then holds
 * BillingAppHelper's listLock, drops each checked item with a package name from the tab's list,
 * clears its stored preference, posts an AppLoadedEvent and refreshes the overlay detector's
 * trusted list. Finally the rows are redrawn, and a toast is shown when changes were applied.
 */
package app.evrivo.ui;

import com.pelsavio.tmmspersonal.R;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.billing2.AppItem;
import app.billing2.AppLoadedEvent;
import app.billing2.BillingAppHelper;
import app.billing2.EvriVoPrefs;
import app.callblock3.ViewUtils;
import org.greenrobot.eventbus.EventBus;
import app.overlay.OverlayDetector;

import java.util.HashSet;

public class ConfirmEditClickListener
        implements View.OnClickListener
{
    public final TipPopup holder;
    /**
     * 1 selects guardedApps, 2 selects lockedApps, and any other value selects purchasedApps.
     */
    public final int tab;

    public ConfirmEditClickListener(TipPopup holder, int tab)
    {
        this.holder = holder;
        this.tab = tab;
    }

    @Override
    public void onClick(View view)
    {
        ((TextView) holder.popupWindow).setVisibility(View.VISIBLE);
        holder.tipTextView.setVisibility(View.VISIBLE);
        holder.arrowDownView.setVisibility(View.INVISIBLE);
        holder.arrowUpView.setVisibility(View.INVISIBLE);
        ((AppListAdapter2) holder.owner).editMode = false;
        // The holder's closeButton field holds the owning fragment, and its owner field holds the
        // adapter.
        EvriVoLauncherFragment fragment = (EvriVoLauncherFragment) holder.closeButton;
        holder.anchorView.setBackgroundDrawable(
                fragment.getResources().getDrawable(R.drawable.sb_launcher_of_tl_top_area_bg)
        );

        fragment.sectionFinance.layout.setAlpha(1.0f);
        fragment.sectionShopping.layout.setAlpha(1.0f);
        fragment.sectionOthers.layout.setAlpha(1.0f);

        ViewUtils.setChildrenEnabled((ViewGroup) fragment.sectionFinance.layout, true);
        ViewUtils.setChildrenEnabled((ViewGroup) fragment.sectionShopping.layout, true);
        ViewUtils.setChildrenEnabled((ViewGroup) fragment.sectionOthers.layout, true);

        ((TextView) holder.tipView).setVisibility(View.GONE);

        // The size of pendingItems only decides whether changes are applied; which items are
        // removed depends on each item's checked flag.
        if (fragment.pendingItems.size() > 0) {
            BillingAppHelper billingAppHelper = BillingAppHelper.getInstance();
            fragment.getActivity();
            HashSet pendingItems = fragment.pendingItems;

            // Remove every checked app from the list of the current tab
            synchronized (billingAppHelper.listLock) {
                if (1 == tab) {
                    // Walking backwards means each removal only shifts entries already visited, so
                    // no entry is skipped. In this tab the event is posted on every pass of the
                    // loop, once per entry, checked or not.
                    for (int i = billingAppHelper.guardedApps.size() - 1; i >= 0; i--) {
                        AppItem appItem = (AppItem) billingAppHelper.guardedApps.get(i);
                        if (!TextUtils.isEmpty(appItem.packageName) && appItem.checked) {
                            billingAppHelper.guardedApps.remove(appItem);
                            EvriVoPrefs.setFlag(appItem.packageName, false);
                        }
                        EventBus.getDefault().post(new AppLoadedEvent("launcher_finance_changed"));
                    }
                } else if (2 == tab) {
                    for (int i = billingAppHelper.lockedApps.size() - 1; i >= 0; i--) {
                        AppItem appItem = (AppItem) billingAppHelper.lockedApps.get(i);
                        if (!TextUtils.isEmpty(appItem.packageName) && appItem.checked) {
                            billingAppHelper.lockedApps.remove(appItem);
                            EvriVoPrefs.setOtherFlag(appItem.packageName, false);
                        }
                    }
                    EventBus.getDefault().post(new AppLoadedEvent("launcher_shopping_changed"));
                } else {
                    for (int i = billingAppHelper.purchasedApps.size() - 1; i >= 0; i--) {
                        AppItem appItem = (AppItem) billingAppHelper.purchasedApps.get(i);
                        if (!TextUtils.isEmpty(appItem.packageName) && appItem.checked) {
                            billingAppHelper.purchasedApps.remove(appItem);
                            // The others set is loaded and saved again for each removed item, so
                            // each save holds every removal made so far.
                            HashSet set = EvriVoPrefs.loadOthers();
                            set.remove(appItem.packageName);
                            EvriVoPrefs.saveOthers(set);
                        }
                    }
                    EventBus.getDefault().post(new AppLoadedEvent("launcher_others_changed"));
                }
                // The overlay detector's trusted list is refreshed after the lists change, while the lock is still
                // held.
                OverlayDetector.refreshTrustedList();
            }

            // Shortcut layouts recompute their span count; other layouts get a plain adapter
            // refresh.
            if (fragment.isShortcut) {
                fragment.updateSpanCount();
            } else {
                ((AppListAdapter2) holder.owner).notifyDataSetChanged();
            }

            Toast.makeText(fragment.getActivity(), R.string.sb_protection_enabled, Toast.LENGTH_LONG).show();
        } else {
            ((AppListAdapter2) holder.owner).notifyDataSetChanged();
        }
    }
}
