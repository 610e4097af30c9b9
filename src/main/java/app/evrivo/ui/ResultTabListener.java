/*
 * Styles each tab's custom view as it is selected or unselected, keeping one look for the chosen
 * tab. A selected tab shows its icon at full opacity with a background drawable. An unselected tab
 * hides the icon at 0.7 alpha with no background, and reselecting changes nothing.
 */
package app.evrivo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;
import com.pelsavio.billingsecurity.ui.EvriVoResultActivity;

public final class ResultTabListener implements TabLayout.OnTabSelectedListener {

    public final EvriVoResultActivity activity;

    public ResultTabListener(EvriVoResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        View customView = tab.getCustomView();

        LinearLayout tabLayout = customView.findViewById(2131362972);
        ImageView icon = customView.findViewById(2131362634);
        // INVISIBLE rather than GONE keeps the icon's space, so the tab keeps its size when
        // selection moves.
        icon.setVisibility(View.VISIBLE);
        customView.setAlpha(1.0f);
        tabLayout.setBackground(activity.getResources().getDrawable(2131231073));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View customView = tab.getCustomView();

        LinearLayout tabLayout = customView.findViewById(2131362972);
        ImageView icon = customView.findViewById(2131362634);
        icon.setVisibility(View.INVISIBLE);
        customView.setAlpha(0.7f);
        tabLayout.setBackground(null);
    }
}
