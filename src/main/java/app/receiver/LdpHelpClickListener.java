/*
 * Click listener that opens help under the "LDP" key through SecurityHelper, using the activity
 * that hosts the given LostDeviceProtectionFragment.
 */
package app.receiver;

import android.view.View;

import app.guard.SecurityHelper;

public final class LdpHelpClickListener implements View.OnClickListener {
    public final LostDeviceProtectionFragment fragment;

    public LdpHelpClickListener(LostDeviceProtectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        SecurityHelper.openHelp("LDP", this.fragment.getActivity());
    }
}
