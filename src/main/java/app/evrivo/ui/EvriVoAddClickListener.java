/*
 * Dispatches clicks from the launcher fragment by the action number fixed at construction. It uses
 * only the fragment's loadingAnimation and its host activity.
 */
package app.evrivo.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelsavio.billingsecurity.ui.EvriVoAppAddActivity;

/**
 * Click handler on EvriVoLauncherFragment. Action 0 plays the loading animation; any other value
 * opens the screen for adding apps.
 */
public final class EvriVoAddClickListener implements View.OnClickListener {
    public final int action;
    public final EvriVoLauncherFragment fragment;

    public EvriVoAddClickListener(EvriVoLauncherFragment evriVoLauncherFragment, int i) {
        this.action = i;
        this.fragment = evriVoLauncherFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EvriVoLauncherFragment evriVoLauncherFragment = this.fragment;
        switch (this.action) {
            case 0:
                evriVoLauncherFragment.loadingAnimation.playAnimation();
                return;
            default:
                // The fragment must be attached when the click arrives, because getActivity()
                // returns null once it is detached.
                Activity activity = evriVoLauncherFragment.getActivity();
                int i = EvriVoAppAddActivity.DEFAULT_STATE;
                // The intent carries no extras, so the add screen opens in its default state.
                activity.startActivity(new Intent(activity, EvriVoAppAddActivity.class));
                return;
        }
    }
}
