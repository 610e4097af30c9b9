/*
 * Resets the shortcut activity header: it restores the pay guard title, hides the container while
 * keeping its space, shows the reset icon and clears the menu button's listener. If the main
 * fragment exists and the visible flag is set, it clears the flag and calls the fragment's
 * onResume directly.
 */
package app.evrivo.ui;

import android.view.View;

import com.pelsavio.billingsecurity.ui.EvriVoShortCutActivity;
import com.pelsavio.tmmssuite.consumer.R;

public final class ShortcutResetListener implements View.OnClickListener {
    public final EvriVoShortCutActivity activity;

    public ShortcutResetListener(EvriVoShortCutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EvriVoShortCutActivity activity = this.activity;
        activity.titleView.setText(R.string.pay_guard);
        activity.container.setVisibility(View.INVISIBLE);
        activity.menuButton.setImageResource(R.drawable.title_button_reset_normal);
        activity.menuButton.setOnClickListener(null);

        EvriVoLauncherFragment fragment = activity.mainFragment;
        if (fragment != null && activity.visible) {
            activity.visible = false;
            fragment.onResume();
        }
    }
}
