package com.pelsavio.tmmssuite.tracker;

/**
 * Base of the app's screens that show the action bar and its options menu; the tracking,
 * status bar, app-lock and notification-click handling come from BaseAppCompatActivity.
 */
public class TrackedMenuActivity extends BaseAppCompatActivity {
}
