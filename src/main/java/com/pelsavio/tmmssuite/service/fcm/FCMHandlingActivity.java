/*
 * Handles the intent that opened it from a notification. It records a flagged tap, removes that
 * notification, passes the intent extras on to CloudMessageManager and then closes itself.
 * onCreate calls finish as its last step, so no lasting screen is shown.
 */
package com.pelsavio.tmmssuite.service.fcm;

import app.log.AppGlobals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import app.notification.NotificationDispatcher;

public final class FCMHandlingActivity extends Activity {
    private final void handleNotificationClicked() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int notificationId = extras.getInt("key_notification_id", -1);
                boolean clicked = extras.getBoolean("key_notification_clicked", false);
                String title = extras.getString("key_notification_title", "");
                String content = extras.getString("key_notification_content", "");
                String clickSource = extras.getString("key_notification_click_source", "");
                // Taps from source_center are not tracked here. Taps from any other source are
                // sent to FireBaseTracker with the id, title and content.
                if (clicked) {
                    if (!"source_center".equals(clickSource)) {
                        FireBaseTracker.getInstance(AppGlobals.appContext).trackNotiClick(notificationId, title, content);
                    }
                }
                // A missing id defaults to -1, and then nothing is cancelled.
                if (clicked && notificationId != -1) {
                    NotificationDispatcher.INSTANCE.cancelNotification(notificationId);
                }
            }
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.push_fcm_handling_activity);
        handleNotificationClicked();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Extras are handed on even when no tap was flagged.
            CloudMessageManager.dispatchActions(this, extras);
        }
        // Finishing at once keeps the activity from staying on screen after the extras are
        // dispatched.
        finish();
    }
}
