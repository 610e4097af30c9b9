package com.pelsavio.tmmssuite.tracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.log.Logger2;
import app.notification.NotificationDispatcher;

public class BaseActivity extends Activity {

    private static final String LOG_TAG = "BaseActivity";

    public void handleNotificationClicked() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int notiId = extras.getInt("key_notification_id", -1);
                boolean clicked = extras.getBoolean("key_notification_clicked", false);
                String notiTitle = extras.getString("key_notification_title", "");
                String notiSummary = extras.getString("key_notification_content", "");
                String clickSource = extras.getString("key_notification_click_source", "");
                if (clicked && !"source_center".equals(clickSource)) {
                    FireBaseTracker.getInstance(this).trackNotiClick(notiId, notiTitle, notiSummary);
                }
                if (clicked && notiId != -1) {
                    NotificationDispatcher.INSTANCE.cancelNotification(notiId);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleNotificationClicked();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // remember newer intent
        setIntent(intent);
        handleNotificationClicked();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FireBaseTracker.getInstance(this).trackActivityStart(this, this.getClass().getSimpleName());
        Logger2.debug(LOG_TAG, "activity name:" + this.getClass().getSimpleName());

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
