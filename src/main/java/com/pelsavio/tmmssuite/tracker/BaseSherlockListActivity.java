package com.pelsavio.tmmssuite.tracker;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Common base for Sherlock list activities; each shown screen is tracked as a page view.
 */
public abstract class BaseSherlockListActivity extends SherlockListActivity {

    @Override
    protected void onResume() {
        super.onResume();
        Tracker.init(this);
        Tracker.trackScreen(getClass().getSimpleName());
    }
}
