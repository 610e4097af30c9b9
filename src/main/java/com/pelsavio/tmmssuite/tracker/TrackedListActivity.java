package com.pelsavio.tmmssuite.tracker;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Base of the list screens with a Sherlock action bar; each shown screen is tracked as a page view.
 */
public class TrackedListActivity extends SherlockListActivity {

    @Override
    protected void onResume() {
        super.onResume();
        Tracker.init(this);
        Tracker.trackScreen(getClass().getSimpleName());
    }
}
