/*
 * Hides the first-visit guide on the settings page and stores "snoop_camera_first_enter" as false
 * in the shared key-value store.
 */
package app.dialog;

import android.view.View;

import com.tencent.mmkv.MMKV;

import app.prefs.PrefsHolder;

final public class DismissFirstEnterHintListener implements View.OnClickListener {
    final public LdpSettingsPage fragment;

    public DismissFirstEnterHintListener(LdpSettingsPage ldpSettingsPage) {
        fragment = ldpSettingsPage;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        MMKV prefs;
        // 8 is View.GONE, so the guide also stops taking up layout space.
        fragment.guideLayout.setVisibility(8);
        prefs = PrefsHolder.mmkv;
        prefs.putBoolean("snoop_camera_first_enter", false);
    }
}
