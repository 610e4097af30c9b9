/*
 * Shows a fixed intro layout and, when the activity has a support action bar, sets the bar's title
 * from a string resource; it keeps no state of its own.
 */
package com.pelsavio.tmmssuite.consumer.mitarix;

import android.os.Bundle;

import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import androidx.appcompat.app.ActionBar;

public final class MitaRixIntroActivity extends TrackedActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558489);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(2131886234));
        }
    }
}
