/*
 * Displays a fixed layout under a title with up navigation enabled; it loads no data and sets no
 * listeners.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui;

import android.os.Bundle;

import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public class WifiSecurityItemsActivity extends TrackedActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(2131558952);

        getSupportActionBar().setTitle(2131888792);
    }
}
