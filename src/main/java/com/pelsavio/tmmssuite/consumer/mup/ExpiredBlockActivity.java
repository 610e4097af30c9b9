/*
 * Static page for the expired state. On each resume it asks MupStatusManager again and, once the
 * status is no longer expired, opens TmmsSuiteComMainEntry and closes itself.
 */
package com.pelsavio.tmmssuite.consumer.mup;

import android.content.Intent;
import android.os.Bundle;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public class ExpiredBlockActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.expired_block_page);

        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // leave this page once it no longer applies
        if (!MupStatusManager.getInstance(this).isExpired()) {
            // The main entry is started before finish, so the user lands there rather than on
            // whatever screen lay underneath.
            startActivity(new Intent(this, TmmsSuiteComMainEntry.class));
            finish();
        }
    }
}
