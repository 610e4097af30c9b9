package com.pelsavio.tmmssuite.tracker;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Common base for Sherlock fragment activities; each shown screen is tracked as a page view.
 */
public abstract class BaseFragmentActivity extends SherlockFragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        Tracker.init(this);
        Tracker.trackScreen(getClass().getSimpleName());
    }
}
