/*
 * Click handler that opens a screen from PrivacySettingsFragment: mode 0 starts
 * ScanHistoryActivity and any other mode starts UpdateLog. The stored activity is the Intent's
 * context, while the fragment performs the launch.
 */
package app.scan.ui;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanHistoryActivity;
import com.pelsavio.tmmssuite.consumer.scanner.threat.UpdateLog;

public final class OpenActivityClickListener implements View.OnClickListener {
    public final int mode;
    public final PrivacySettingsFragment fragment;
    public final FragmentActivity activity;

    public OpenActivityClickListener(PrivacySettingsFragment fragment, FragmentActivity activity, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                PrivacySettingsFragment fragment = this.fragment;
                FragmentActivity activity = this.activity;
                // A null fragment throws a NullPointerException here instead of reaching
                // startActivity; the default branch checks the same way before opening UpdateLog.
                if (fragment == null) throw null;
                fragment.startActivity(new Intent(activity, ScanHistoryActivity.class));
                return;
            default:
                PrivacySettingsFragment updateFragment = this.fragment;
                FragmentActivity updateActivity = this.activity;
                if (updateFragment == null) throw null;
                updateFragment.startActivity(new Intent(updateActivity, UpdateLog.class));
        }
    }
}
