/*
 * Guards removal of device-admin rights behind the password check. On creation, it finishes at
 * once if the app is not an active device admin. If the password feature is off, it removes admin
 * rights and finishes. Otherwise it launches the password screen and records itself as the current
 * instance, so finishCurrent can close it from elsewhere. The password screen's result code then
 * decides what happens.
 */
package com.pelsavio.tmmssuite.uninstallprotection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;
import com.pelsavio.tmmssuite.permission.DeviceAdminHelper;
import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

public class UninstallCheckWrapper extends Activity {
    /**
     * Set only after the password screen is launched and cleared in onDestroy. Because it is
     * static, finishCurrent needs no instance reference.
     */
    private static UninstallCheckWrapper currentInstance = null;
    private final int startRequestCode = 1;

    public static void finishCurrent() {
        if (currentInstance != null) {
            currentInstance.finish();
        }
    }

    private boolean isPasswordEnabled() {
        WtpSettings settings = WtpSettings.getInstance();
        return settings.getBoolean(WtpSettings.KEY_PASSWORD_ENABLED);
    }

    private void startPasswordCheck() {
        Intent intent = new Intent(this, PasswordCheckActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("uninstall", 2);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(intent, startRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("onActivityResult", "check resultCode" + String.valueOf(resultCode));
        // The switch is on resultCode, not requestCode. A result of 100 removes admin rights and
        // falls through to finish, 101 relaunches the password check, and any other code just
        // finishes.
        switch (resultCode) {
            case 100:
                DeviceAdminHelper.removeAdmin(this);
            default:
                finish();
                break;
            case 101:
                startPasswordCheck();
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ActivityHelper.setup(this);

        if (!DeviceAdminHelper.isAdminActive(this)) {
            finish();
        } else {
            if (!isPasswordEnabled()) { // password disable
                DeviceAdminHelper.removeAdmin(this);
                finish();
            } else {
                startPasswordCheck();
                currentInstance = this;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentInstance = null;
    }
}
