/*
 * Binds launcher app rows: the icon and label always, then either an edit-mode checkbox or a
 * safety-state icon. In edit mode the checkbox image follows each item's checked flag. Otherwise
 * the state icon is chosen from OverlayDetector's package sets and the stored "trusted_pkg" set.
 * The click listeners toggle editMode and call notifyDataSetChanged to redraw the rows.
 */
package app.evrivo.ui;

import com.pelsavio.tmmspersonal.R;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.billing2.AppItem;
import app.dialog2.AdapterViewHolder;
import app.dialog2.BaseRecyclerAdapter;
import app.overlay.OverlayDetector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppListAdapter2 extends BaseRecyclerAdapter {
    public final EvriVoLauncherFragment owner;
    /**
     * Read on every bind. EnterEditClickListener sets it, and ExitEditClickListener and
     * ConfirmEditClickListener clear it.
     */
    public boolean editMode = false;

    public AppListAdapter2(EvriVoLauncherFragment owner, FragmentActivity activity, ArrayList items) {
        super(activity, R.layout.paygard_applist_item, items);
        this.owner = owner;
    }

    @Override
    public void bindItem(AdapterViewHolder holder, Object item, List payloads) {
        AppItem appItem = (AppItem) item;
        // Only a full bind draws anything; a bind that carries payloads leaves the row unchanged.
        if (payloads == null || payloads.isEmpty()) {
            holder.setImageDrawable(R.id.icon, appItem.icon);
            holder.setText(R.id.name, appItem.label);
            // Edit mode hides the state icon (visibility 4 is INVISIBLE, which keeps its space)
            // and returns early, so the closing lines that hide the checkbox are skipped.
            if (editMode) {
                holder.setVisibility(R.id.mode_icon, 4);
                holder.setVisibility(R.id.anchor_view, View.VISIBLE);
                if (appItem.checked) {
                    holder.setImageDrawable(R.id.anchor_view, owner.getResources().getDrawable(R.drawable.check_checked));
                    return;
                }
                holder.setImageDrawable(R.id.anchor_view, owner.getResources().getDrawable(R.drawable.check_unchecked));
                return;
            }

            // Show state icons
            if (OverlayDetector.unsafePackages.contains(appItem.packageName)) {
                Set<String> set = OverlayDetector.storage.getStringSet("trusted_pkg", new HashSet<>());
                if (!set.contains(appItem.packageName)) {
                    if (OverlayDetector.userUnsafePackages.contains(appItem.packageName)) {
                        holder.setImageDrawable(R.id.mode_icon, owner.getResources().getDrawable(R.drawable.sb_state_warn_overlap_alert_red));
                    } else {
                        holder.setImageDrawable(R.id.mode_icon, owner.getResources().getDrawable(R.drawable.sb_state_warn_overlap_alert_orange));
                    }
                } else {
                    // trusted by the user
                    holder.setImageDrawable(R.id.mode_icon, owner.getResources().getDrawable(R.drawable.sb_state_trust_green));
                }
            } else {
                holder.setImageDrawable(R.id.mode_icon, owner.getResources().getDrawable(R.drawable.sb_state_trust_green));
            }

            // Reached only outside edit mode: brings back the state icon and removes the checkbox
            // from the layout.
            holder.setVisibility(R.id.mode_icon, View.VISIBLE);
            holder.setVisibility(R.id.anchor_view, View.GONE);
        }
    }
}
