package com.pelsavio.tmmssuite.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.lock2.AppLockCallbacks;
import app.log.AppGlobals;
import app.lock3.ActivityFinisher;
import app.lock3.AppLockGuard;
import app.lockscreen.listeners.AppSwitchListener;
import app.notification.NotificationDispatcher;
import app.traffic.TrafficData;
import app.traffic.TrafficRecording;

import app.util.AppUtils;

public abstract class BaseAppCompatActivity extends AppCompatActivity {

    private static final String KEY_LAST_SCREEN_ORIENTATION = "KEY_LAST_SCREEN_ORIENTATION";

    private int mSysStatusBarHeight;
    private int mStatusBarResource;
    private boolean mTransStatusBar;
    private boolean mLightStatus;
    private boolean mScreenOrientationChanged;
    private int mLastScreenOrientation;
    private boolean mIsForeground;
    private boolean mRunning;
    private boolean mPortaitOnly;

    private String selfLockPageTag = null;

    public BaseAppCompatActivity() {
        mSysStatusBarHeight = -1;
        mStatusBarResource = AppUtils.defaultStatusBarResource;
        mTransStatusBar = false;
        mLightStatus = true;
        mScreenOrientationChanged = false;
        mLastScreenOrientation = -1;
        mIsForeground = true;
        mRunning = true;
    }

    public int getSysStatusBarHeight() {
        return mSysStatusBarHeight;
    }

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

    public boolean isForeground() {
        return mIsForeground;
    }

    public boolean isPortaitOnly() {
        return mPortaitOnly;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public boolean isScreenOrientationChanged() {
        return mScreenOrientationChanged;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLockGuard lockGuard = AppLockGuard.INSTANCE;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selfLockPageTag = getIntent().getStringExtra("self_lock_page_tag");

        setScreenOrientationChanged(savedInstanceState);
        mSysStatusBarHeight = AppUtils.setupStatusBar(this, mTransStatusBar, mStatusBarResource, mLightStatus);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setElevation(0F);
        }
        mPortaitOnly = getResources().getBoolean(2131034118);
        AppUtils.setupWindow(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().setElevation(0F);
        mRunning = true;
        // Ensures the lock guard is initialised before the callbacks are registered
        AppLockGuard lockGuard = AppLockGuard.INSTANCE;
        AppLockCallbacks.registerSelfLockCallback(new ActivityFinisher(selfLockPageTag, this), this);
        AppLockCallbacks.registerResultCallback(new AppSwitchListener(this, 4), this);
        handleNotificationClicked();
    }

    public void onCreate(Bundle savedInstanceState, boolean showLockPage) {
        onCreate(savedInstanceState, showLockPage, false);
    }

    public void onCreate(Bundle savedInstanceState, boolean showLockPage, boolean isFinish) {
        super.onCreate(savedInstanceState);
        mRunning = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRunning = false;
        if (TextUtils.isEmpty(selfLockPageTag)) {
            AppLockGuard lockGuard = AppLockGuard.INSTANCE;
            return;
        }
        AppLockGuard lockGuard = AppLockGuard.INSTANCE;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // remember newer intent
        setIntent(intent);
        handleNotificationClicked();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            AppUtils.navigateBack(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsForeground = false;
        if (TextUtils.isEmpty(selfLockPageTag)) {
            AppLockGuard lockGuard = AppLockGuard.INSTANCE;
            return;
        }
        AppLockGuard lockGuard = AppLockGuard.INSTANCE;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(selfLockPageTag)) {
            AppLockGuard.onAppResumed(this, getClass().getCanonicalName());
        } else {
            AppLockGuard.onAppResumed(this, getClass().getCanonicalName() + "_" + selfLockPageTag);
        }
        mIsForeground = true;
        mLastScreenOrientation = getResources().getConfiguration().orientation;
        TrafficData trafficData = TrafficRecording.INSTANCE.recordTraffic();
        if (trafficData != null) {
            FireBaseTracker.getInstance(AppGlobals.appContext).trackDailyTrafficUsage(trafficData);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("KEY_LAST_SCREEN_ORIENTATION", mLastScreenOrientation);
    }

    public void setLightStatusBar(boolean lightStatusBar) {
        mLightStatus = lightStatusBar;
    }

    public void setScreenOrientationChanged(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            int lastOrientation = savedInstanceState.getInt("KEY_LAST_SCREEN_ORIENTATION", -1);
            if (lastOrientation >= 0)
                mScreenOrientationChanged = lastOrientation != getResources().getConfiguration().orientation;
        }
    }

    public void setStatusBarResource(boolean transStatusBar, int sysStatusBarResource) {
        mStatusBarResource = sysStatusBarResource;
        mTransStatusBar = transStatusBar;
    }
}
