package com.pelsavio.tmmssuite.tracker;

/**
 * Base of the app's screens: BaseAppCompatActivity's status bar, app-lock and notification-click
 * handling, and a screen-view event each time the screen comes to the front.
 */
public class TrackedActivity extends BaseAppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        FireBaseTracker.getInstance(this).trackActivityStart(this, getClass().getSimpleName());
    }
}
