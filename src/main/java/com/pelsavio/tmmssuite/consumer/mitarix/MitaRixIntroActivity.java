package com.pelsavio.tmmssuite.consumer.mitarix;

import android.os.Bundle;

import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import app.savedstate.a_2;

public final class MitaRixIntroActivity extends TrackedActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558489);
        a_2 actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the title is set only when an action bar exists.
        if (actionBar != null) {
            actionBar.B(getString(2131886234));
        }
    }
}
