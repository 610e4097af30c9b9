/*
 * Shows the per-feature permission explanation opened from the link on the main permission screen,
 * hiding sections that do not apply to this device. The rules match AllowPermissionActivity: the
 * security scan section goes below API 19, where notification access is not listed, and the
 * parental title goes when usage access is not required.
 */
package com.pelsavio.tmmssuite.consumer.scanner.healthcheck.permission;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityHelper;

public class AllowPermissionDetailActivity extends TrackedActivity {
    private RelativeLayout securityScanLayout;
    private RelativeLayout parentalTitleLayout;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.device_scan_permission_detail);
        getSupportActionBar().setTitle(R.string.permissions_dialog_title_grant);
        this.securityScanLayout = (RelativeLayout) findViewById(R.id.rl_security_scan);
        this.parentalTitleLayout = (RelativeLayout) findViewById(R.id.rl_pc_title);
        // Visibility 8 is View.GONE, so hidden sections take no space in the layout.
        if (Build.VERSION.SDK_INT < 19) {
            this.securityScanLayout.setVisibility(8);
        }
        if (ActivityHelper.isUsageAccessNotRequired((Context) this)) {
            this.parentalTitleLayout.setVisibility(8);
        }
    }
}
