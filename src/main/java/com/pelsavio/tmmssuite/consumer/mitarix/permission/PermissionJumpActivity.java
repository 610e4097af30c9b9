/*
 * Opens one system settings screen picked by the integer "permission_type" extra, starts a thread
 * running PermissionCheckTask with this activity, and closes itself when the user comes back to it
 * or it gets a new intent. The running flag is cleared for an unknown type and in onDestroy.
 */
package com.pelsavio.tmmssuite.consumer.mitarix.permission;

import app.log.Logger2;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;

import tasks.PermissionCheckTask;

public final class PermissionJumpActivity extends AppCompatActivity {
    public static final int DEFAULT_PERMISSION_TYPE = 0;
    public boolean firstResume = true;
    public int permissionType;
    public boolean running = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        String str;
        setContentView(2131558591);
        // A missing extra falls back to DEFAULT_PERMISSION_TYPE (0), which no case matches, so the
        // default branch finishes the activity at once.
        this.permissionType = getIntent().getIntExtra("permission_type", DEFAULT_PERMISSION_TYPE);
        switch (this.permissionType) {
            case 301:
                AllowPermissionsActivity.openOverlayPermissionSettings(this);
                break;
            case 302:
                str = AllowPermissionsActivity.TAG;
                try {
                    // Guarded because startActivity throws when no activity handles the action;
                    // the failure is only logged, and the activity stays open.
                    startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                    break;
                } catch (Exception e) {
                    Logger2.logError("go to setting exception: android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    e.printStackTrace();
                    break;
                }
            case 303:
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
                intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                startActivity(intent);
                break;
            default:
                // The check thread below still starts after this branch, because break only leaves
                // the switch; running is already false by then.
                this.running = false;
                finish();
                break;
        }

        new Thread(new PermissionCheckTask(this, 0)).start();
    }

    @Override
    public final void onDestroy() {
        this.running = false;
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent closes this screen instead of opening another settings page.
        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The first resume follows onCreate; any later one closes the activity
        if (this.firstResume) {
            this.firstResume = false;
        } else {
            finish();
        }
    }
}
