/*
 * Enters edit mode for one tab of the launcher. It hides the tip, shows the arrow views, sets the
 * adapter's editMode, unchecks every item and clears the fragment's pendingItems, so each new
 * selection starts empty. The top area gets its selected background, and the two other sections
 * are dimmed to half alpha with their children disabled, so only the chosen tab can be edited.
 * notifyDataSetChanged then makes bindItem draw checkboxes, and ConfirmEditClickListener or
 * ExitEditClickListener later undo this view state.
 */
package app.evrivo.ui;

import com.pelsavio.tmmspersonal.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.billing2.AppItem;
import app.callblock3.ViewUtils;

public class EnterEditClickListener implements View.OnClickListener
{
    public final TipPopup holder;
    /**
     * 1, 2 and 3 pick which section stays active; any other value dims no section.
     */
    public final int tab;

    public EnterEditClickListener(TipPopup holder, int tab)
    {
        this.holder = holder;
        this.tab = tab;
    }

    @Override
    public void onClick(View view)
    {
        ((TextView) holder.popupWindow).setVisibility(View.INVISIBLE);
        holder.tipTextView.setVisibility(View.INVISIBLE);
        holder.arrowDownView.setVisibility(View.VISIBLE);
        holder.arrowUpView.setVisibility(View.VISIBLE);
        AppListAdapter2 adapter = (AppListAdapter2) holder.owner;
        adapter.editMode = true;

        // Clearing checked matters because ConfirmEditClickListener removes items by their checked
        // flag, so marks left from an earlier session would otherwise be removed too.
        for (Object item : adapter.items) {
            ((AppItem) item).checked = false;
        }

        EvriVoLauncherFragment fragment = (EvriVoLauncherFragment) holder.closeButton;
        fragment.pendingItems.clear();

        holder.anchorView.setBackgroundDrawable(
                fragment.getResources().getDrawable(R.drawable.sb_launcher_of_tl_top_area_bg_selected)
        );
        
        if (tab == 1) {
            fragment.sectionShopping.layout.setAlpha(0.5f);
            fragment.sectionOthers.layout.setAlpha(0.5f);
            ViewUtils.setChildrenEnabled((ViewGroup) fragment.sectionShopping.layout, false);
            ViewUtils.setChildrenEnabled((ViewGroup) fragment.sectionOthers.layout, false);
        } else if (tab == 2) {
            fragment.sectionFinance.layout.setAlpha(0.5f);
            fragment.sectionOthers.layout.setAlpha(0.5f);
            ViewUtils.setChildrenEnabled((ViewGroup) fragment.sectionFinance.layout, false);
            ViewUtils.setChildrenEnabled((ViewGroup) fragment.sectionOthers.layout, false);
        } else if (tab == 3) {
            fragment.sectionFinance.layout.setAlpha(0.5f);
            fragment.sectionShopping.layout.setAlpha(0.5f);
            ViewUtils.setChildrenEnabled((ViewGroup) fragment.sectionFinance.layout, false);
            ViewUtils.setChildrenEnabled((ViewGroup) fragment.sectionShopping.layout, false);
        }

        ((AppListAdapter2) holder.owner).notifyDataSetChanged();
    }
}
