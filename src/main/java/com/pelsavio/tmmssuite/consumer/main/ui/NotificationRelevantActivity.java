/*
 * Title-less activity with two answer views. A tap on one stores "notification_relevant_user" as
 * true and the other stores it as false; each reports the same value to FireBaseTracker with
 * source "dialog" and finishes. onCreate inflates the layout and checks that eight required child
 * views exist before setting it as content. If any is absent it throws instead.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import app.log.AppGlobals;
import app.log.Logger2;
import app.prefs.PrefsHolder;
import app.tutorial.ViewFinder;

public class NotificationRelevantActivity extends BaseActivity {
    /**
     * No click listener is set in this code; onClick decides by the clicked view's id. Ids other
     * than the two answers are ignored and the activity stays open.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id != 2131362015) {
            if (id == 2131362061) {
                // The stored preference and the tracked value are always the same boolean: true
                // here and false in the other branch.
                PrefsHolder.store.putBoolean("notification_relevant_user", true);
                FireBaseTracker.getInstance(AppGlobals.appContext).trackNotificationRelevant("dialog", true);
                finish();
                return;
            }
            return;
        }
        PrefsHolder.store.putBoolean("notification_relevant_user", false);
        FireBaseTracker.getInstance(AppGlobals.appContext).trackNotificationRelevant("dialog", false);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        Logger2.log("NotificationRelevantUserActivity", "onCreate");
        // Inflated without a parent, so the root view is cast to RelativeLayout when set as
        // content below.
        View view = getLayoutInflater().inflate(2131558465, null, false);
        // Every required child view must be present in the inflated layout
        int missingId = 2131362015;
        // missingId is advanced just before each lookup, so a failed check leaves the failing id.
        // For example, if the third lookup returns null, missingId is 2131362205.
        if ((TextView) ViewFinder.findChildViewById(2131362015, view) != null) {
            missingId = 2131362061;
            if ((TextView) ViewFinder.findChildViewById(2131362061, view) != null) {
                missingId = 2131362205;
                if ((RelativeLayout) ViewFinder.findChildViewById(2131362205, view) != null) {
                    missingId = 2131362207;
                    if ((RelativeLayout) ViewFinder.findChildViewById(2131362207, view) != null) {
                        missingId = 2131362546;
                        if ((ImageView) ViewFinder.findChildViewById(2131362546, view) != null) {
                            missingId = 2131363724;
                            if ((TextView) ViewFinder.findChildViewById(2131363724, view) != null) {
                                missingId = 2131363845;
                                if ((TextView) ViewFinder.findChildViewById(2131363845, view) != null) {
                                    missingId = 2131363852;
                                    if ((RelativeLayout) ViewFinder.findChildViewById(2131363852, view) != null) {
                                        // Reached only when all eight lookups found their views.
                                        setContentView((RelativeLayout) view);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The resource name of the first absent view goes into the NullPointerException message,
        // so onCreate throws instead of showing a partial layout.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
