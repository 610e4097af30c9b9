/*
 * Shows a permission prompt with an access row, a storage row driven by usage-stats access, and a
 * next button. onCreate reads show_from_ldp and binds the views. Each onResume then rechecks the
 * permissions, finishes once all required ones are granted, and sets each row's state and click
 * target. With show_from_ldp, call permissions are also required and the access row covers them
 * too.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.Tutorial;

import com.pelsavio.tmmspersonal.R;

import app.guide.listener.DebouncedClickListener;

import app.tutorial.AlertDialogGrantClickListener;
import app.tutorial.AlertDialogStepFourClickListener;
import app.tutorial.AlertDialogStepOneClickListener;
import app.tutorial.AlertDialogStepTwoClickListener;
import app.tutorial.AlertDialogDismissClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppUtils;
import app.permission.util.SystemUtils;

import com.pelsavio.tmmssuite.tracker.BaseActivity;

public class PermissionAlertDialog extends BaseActivity {
    public RelativeLayout storageRow = null;
    public TextView storageText = null;
    public ImageView storageIcon = null;
    public RelativeLayout accessRow = null;
    public TextView accessText = null;
    public ImageView accessIcon = null;
    public TextView nextButton = null;
    public TextView titleText = null;
    public TextView statusText = null;

    public boolean showFromLdp = false;
    public boolean showFromMain = false;

    /**
     * Enabled means the grant is still missing: the row is clickable, the title uses the title
     * colour and the check icon is hidden. Disabled dims the title and shows the icon.
     */
    public final void setAccessRowEnabled(boolean z) {
        if (z) {
            accessRow.setClickable(true);
            accessText.setTextColor(getResources().getColor(R.color.text_color_title));
            accessIcon.setVisibility(View.INVISIBLE);
        } else {
            accessRow.setClickable(false);
            accessText.setTextColor(getResources().getColor(R.color.text_color_dim));
            accessIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Follows the same pattern for the storage row, and onResume calls it with the usage-stats
     * result.
     */
    public final void setStorageRowEnabled(boolean z) {
        if (z) {
            storageRow.setClickable(true);
            storageText.setTextColor(getResources().getColor(R.color.text_color_title));
            storageIcon.setVisibility(View.INVISIBLE);
        } else {
            storageRow.setClickable(false);
            storageText.setTextColor(getResources().getColor(R.color.text_color_dim));
            storageIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        // requestWindowFeature must run before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(R.layout.permission_alert_dialog);
        AppUtils.setupWindow(this);
        Intent intent = getIntent();
        // showFromLdp is read once here, defaults to false, and steers every later onResume.
        showFromLdp = intent.getBooleanExtra("show_from_ldp", false);
        accessRow = (RelativeLayout) findViewById(R.id.access_grant);
        accessText = (TextView) findViewById(R.id.access_grant_title);
        accessIcon = (ImageView) findViewById(R.id.access_green_check);
        storageRow = (RelativeLayout) findViewById(R.id.storage_grant);
        storageText = (TextView) findViewById(R.id.storage_grant_title);
        storageIcon = (ImageView) findViewById(R.id.storage_grant_icon);
        nextButton = (TextView) findViewById(R.id.ok);
        titleText = (TextView) findViewById(R.id.title);
        statusText = (TextView) findViewById(R.id.status_line);
        if (showFromLdp) {
            titleText.setText(R.string.dialog_permission_title);
            accessText.setText(R.string.drawoverlay_permission_title);
        } else {
            titleText.setText(R.string.dialog_permission_title_ex);
            accessText.setText(R.string.drawoverlay_permission_title);
        }
        // The storage row's listener is set once here. onResume later toggles only its
        // clickability, and setClickable(false) stops it firing.
        storageRow.setOnClickListener(new DebouncedClickListener(new AlertDialogStepTwoClickListener(this)));
        nextButton.setOnClickListener(new DebouncedClickListener(new AlertDialogDismissClickListener(this)));
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (showFromLdp) {
            // finish is requested when every required grant is present, but the method still
            // continues and refreshes the rows.
            if (SystemUtils.canDrawOverlays(this) && SystemUtils.hasUsageStatsAccess(this) && SystemUtils.hasCallPermissions(this)) {
                finish();
            }
        } else if (SystemUtils.canDrawOverlays(this) && SystemUtils.hasUsageStatsAccess(this)) {
            finish();
        }
        // z ends true when the access row still needs a grant.
        boolean z = true;
        if (showFromLdp) {
            showFromMain = false;
            if (SystemUtils.canDrawOverlays(this) && SystemUtils.hasCallPermissions(this)) {
                setAccessRowEnabled(false);
                z = false;
            } else {
                setAccessRowEnabled(true);
                // Here overlay and call permissions are not both granted. Missing overlay uses
                // accessOnlyListener, and present overlay implies missing call permissions, so
                // storageOnlyListener is used. If both are missing, bothMissingListener is used.
                if (SystemUtils.canDrawOverlays(this) || SystemUtils.hasCallPermissions(this)) {
                    if (!SystemUtils.canDrawOverlays(this)) {
                        accessRow.setOnClickListener(new DebouncedClickListener(this.accessOnlyListener));
                    } else if (!SystemUtils.hasCallPermissions(this)) {
                        accessRow.setOnClickListener(new DebouncedClickListener(this.storageOnlyListener));
                    }
                } else {
                    accessRow.setOnClickListener(new DebouncedClickListener(this.bothMissingListener));
                }
            }
        } else {
            // Outside the LDP path, only the overlay permission decides the access row, and its
            // listener is set on each resume while the permission is missing.
            showFromMain = true;
            if (SystemUtils.canDrawOverlays(this)) {
                setAccessRowEnabled(false);
                z = false;
            } else {
                setAccessRowEnabled(true);
                accessRow.setOnClickListener(new DebouncedClickListener(this.accessOnlyListener));
            }
        }
        // storageNeeded ends true when usage-stats access is still missing.
        boolean storageNeeded = true;
        if (SystemUtils.hasUsageStatsAccess(this)) {
            setStorageRowEnabled(false);
            storageNeeded = false;
        } else {
            setStorageRowEnabled(true);
        }
        // One message when exactly one of the two rows still needs a grant, another otherwise
        if (z ^ storageNeeded) {
            // For example, overlay granted with usage-stats missing gives z false and
            // storageNeeded true, so this text is shown.
            statusText.setText(2131887745);
            return;
        }
        statusText.setText(2131887748);
    }

    /**
     * These field initializers run when the activity object is built, so the listeners exist
     * before onCreate and onResume. onResume wraps one in a fresh DebouncedClickListener each time
     * the access row needs it.
     */
    public final AlertDialogGrantClickListener accessOnlyListener = new AlertDialogGrantClickListener(this);
    public final AlertDialogStepFourClickListener bothMissingListener = new AlertDialogStepFourClickListener(this);
    public final AlertDialogStepOneClickListener storageOnlyListener = new AlertDialogStepOneClickListener(this);
}
