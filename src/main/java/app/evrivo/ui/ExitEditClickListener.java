/*
 * Leaves edit mode without applying changes. It restores the tip, hides the arrows, clears
 * editMode, resets the background, makes all three sections opaque and enabled, hides the tip view
 * and redraws the rows. Item checked flags and pendingItems are left as they are, and
 * EnterEditClickListener resets them on the next entry.
 */
package app.evrivo.ui;

import com.pelsavio.tmmspersonal.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.callblock3.ViewUtils;

public class ExitEditClickListener
        implements View.OnClickListener
{
    public final TipPopup holder;

    public ExitEditClickListener(TipPopup holder)
    {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        ((TextView) holder.popupWindow).setVisibility(View.VISIBLE);
        holder.tipTextView.setVisibility(View.VISIBLE);
        holder.arrowDownView.setVisibility(View.INVISIBLE);
        holder.arrowUpView.setVisibility(View.INVISIBLE);
        AppListAdapter2 billingAppAdapter = (AppListAdapter2) holder.owner;
        // With editMode false, bindItem draws the state icons again, so leftover checked flags no
        // longer show.
        billingAppAdapter.editMode = false;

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

        ((AppListAdapter2) holder.owner).notifyDataSetChanged();
    }
}
