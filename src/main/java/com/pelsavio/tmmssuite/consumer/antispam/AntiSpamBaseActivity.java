/*
 * Common base for the anti-spam screens: it registers each activity with Tracker on creation and
 * sends events under the anti-spam category. It also keeps the action bar from having an empty
 * menu.
 */
package com.pelsavio.tmmssuite.consumer.antispam;

import android.os.Bundle;

import android.view.Menu;
import android.view.MenuItem;
import com.pelsavio.tmmssuite.tracker.Tracker;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public class AntiSpamBaseActivity extends TrackedActivity {

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Tracker.register(this);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Add a disabled placeholder item when the menu has no visible items
        if (!menu.hasVisibleItems()) {
            final MenuItem item = menu.add("");
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setEnabled(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    protected void trackAction(String action, String target, int val){
        // Every event from these screens is filed under Tracker.CATEGORY_ANTISPAM, so callers
        // supply only action, target and value.
        Tracker.trackEvent(this, Tracker.CATEGORY_ANTISPAM, action, target, val);
    }

    protected void onStop(){
        super.onStop();
    }
}
