/*
 * Click listener that hides the fragment's first-visit tip and stores false under
 * find_my_android_first_enter through PrefsHolder.
 */
package app.receiver;

import android.view.View;

import app.prefs.PrefsHolder;

public final class FirstEnterTipDismissListener implements View.OnClickListener {
    public final LostDeviceProtectionFragment fragment;

    public FirstEnterTipDismissListener(LostDeviceProtectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.firstEnterTip.setVisibility(View.GONE);
        // Hiding the view lasts only as long as this view does, while the stored flag persists
        // beyond it.
        PrefsHolder.prefs.putBoolean("find_my_android_first_enter", false);
    }
}
