/*
 * Shows a dialog-style screen that either warns about the license, as already expired or about to
 * expire, or offers to install a downloaded package, and carries that install through the
 * permission step. onCreate reads the mode from intent extras and picks the visible views, title,
 * message and button label. It also wires the cancel and purchase buttons to listeners that
 * receive this activity. The install path read at creation is kept in installFilePath so the
 * permission and activity-result callbacks can hand it to ApkInstaller, and both callbacks finish
 * the screen whether or not installation proceeds.
 */
package com.pelsavio.tmmssuite.license;

import app.guide.listener.DebouncedClickListener;

import app.log.Logger2;
import common.ApkInstaller;

import app.guard.SecurityHelper;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.tracker.BaseActivity;

import app.license.LicensePermissionClickListener;
import app.license.LicenseExtendClickListener;

import app.util.AppUtils;

public class LicenseAlertDialog extends BaseActivity {
    public Button confirmButton;
    public TextView noticeView, messageView, titleView;
    public LinearLayout contentLayout;
    public String installFilePath;
    public boolean calmeRixFlag = false;
    public int licenseExpireDay = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        AppUtils.applyStatusBarStyle(this);
        setContentView(R.layout.license_alert);

        // The safe-install flag outranks the license state: when it is true, the expire-day extra
        // is still read but never picks the layout, title or message.
        calmeRixFlag = getIntent().getBooleanExtra("safe_install_flag", false);
        installFilePath = getIntent().getStringExtra("safe_install_filepath");

        // A missing extra defaults to 0, which the branches below treat the same as an
        // already-expired license.
        licenseExpireDay = getIntent().getIntExtra("LICENSE_EXPIRE_DAY", 0);

        contentLayout = (LinearLayout) findViewById(R.id.object_message);
        noticeView = (TextView) findViewById(R.id.notice_message);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.txtMessage);
        LinearLayout layout = (LinearLayout) findViewById(R.id.dialog_main);
        layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_background));
        Button cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new DebouncedClickListener(new LicensePermissionClickListener(this)));
        confirmButton = (Button) findViewById(R.id.btnPurchase);
        confirmButton.setOnClickListener(new DebouncedClickListener(new LicenseExtendClickListener(this)));

        // Exactly one of contentLayout and noticeView is visible. The detail layout shows only for
        // an expired license, and the notice shows for safe install or an upcoming expiry.
        if (calmeRixFlag) {
            contentLayout.setVisibility(View.GONE);
            noticeView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.dialog_safe_download_app);
        } else if (licenseExpireDay == 0) {
            contentLayout.setVisibility(View.VISIBLE);
            noticeView.setVisibility(View.GONE);
            titleView.setText(R.string.license_expired);
        } else {
            contentLayout.setVisibility(View.GONE);
            noticeView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.license_will_expired);
        }

        // Label precedence: btn_scan when isCesspEnabled is true. Otherwise a LICENSE_STATUS of T
        // gives btn_install and F gives the buy-now label, and any other or missing status keeps
        // the btn_install default.
        String extendText = getString(R.string.btn_install);
        String licenseStatus = getIntent().getStringExtra("LICENSE_STATUS");
        if (SecurityHelper.isCesspEnabled()) {
            extendText = getString(R.string.btn_scan);
        } else if (licenseStatus != null) {
            if (licenseStatus.equals("T")) {
                extendText = getString(R.string.btn_install);
            } else if (licenseStatus.equals("F")) {
                extendText = getString(R.string.msg_registration_page_buynow);
            }
        }
        String message = "";
        // Safe-install mode forces the label back to btn_install. In the license modes the label
        // is substituted into the message, so an F status yields a message naming the same buy-now
        // action as the button.
        if (calmeRixFlag) {
            message = getString(R.string.dialog_safe_download_app_message) ;
            extendText = getString(R.string.btn_install);
        } else if(licenseExpireDay == 0){
            message = getString(R.string.license_expire_msg, extendText);
        } else{
            message = getString(R.string.license_will_expired_msg, extendText);
        }
        Logger2.debug("LicenseAlertDialog", message);

        confirmButton.setText(extendText);
        messageView.setText(message);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 100 is handled; results for any other code are ignored and the screen
        // stays open.
        switch (requestCode) {
            case 100:
                String installPermission = ApkInstaller.storagePermission;

                boolean granted = true;
                // Every entry must be PERMISSION_GRANTED. An empty grantResults array leaves
                // granted true and so proceeds to install.
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                if (granted) {
                    // Permission Granted
                    ApkInstaller.installApk(this, this.installFilePath, true);
                } else {
                    // The toast is guarded so a failure to show it cannot skip the logging,
                    // pending-install cleanup and finish that follow.
                    try {
                        Toast.makeText(this, getString(R.string.os_certification_not_agreed) + "\n" + getString(R.string.installation_permission_under_6_hint), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger2.error("LicenseAlertDialog", "TMMS has no storage permission, could not pass the installation to system package installer");
                    if (ApkInstaller.hasPendingInstall()) {
                        ApkInstaller.clearPendingInstall();
                    }
                }
                // Finishing in both branches closes the dialog once the install has been handed on
                // or abandoned.
                finish();
                break;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 101 uses the same outcome handling as 100 but keys on RESULT_OK from the
        // launched screen instead of permission grants. Other codes fall through without
        // finishing.
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    ApkInstaller.installApk(this, this.installFilePath, true);
                } else {
                    try {
                        Toast.makeText(this, getString(R.string.os_certification_not_agreed) + "\n" + getString(R.string.installation_permission_under_6_hint), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger2.error("LicenseAlertDialog", "TMMS has no storage permission, could not pass the installation to system package installer");
                    if (ApkInstaller.hasPendingInstall()) {
                        ApkInstaller.clearPendingInstall();
                    }
                }
                finish();
                break;
        }
    }

}
