/*
 * Shows an introduction page that either continues into ContentShieldActivity or just closes.
 * onCreate inflates the layout, checks every required view, and then picks its content from two
 * intent extras. EXTRA_FEATURE_DEMO takes priority and returns before any preference is written.
 * Otherwise EXTRA_SHOW_MIGRATE, default true, selects the migration text, or hides the next button
 * when false, and two preference flags are cleared. onClick handles back, next and more-info, and
 * next forwards the feature-demo origin as is_source.
 */
package com.pelsavio.tmmssuite.consumer.wtp.contentshield;

import com.pelsavio.tmmspersonal.R;

import app.log.Logger2;

import app.guard.SecurityHelper;

import category.CategorySelection;

import app.tutorial.ViewFinder;

import app.util.AppUtils;
import app.util.FraudScamReminderMgr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavio.tmmssuite.tracker.BaseActivity;

import app.prefs.PrefsHolder;

public class PromotionActivity extends BaseActivity {

    /**
     * Assigned 0 in the static block and never read in this class.
     */
    public static final int STABILITY;
    private static final String LOG_TAG = "PromotionActivity";
    /**
     * Set in onCreate from EXTRA_FEATURE_DEMO and read in onClick to tag the forwarded intent.
     */
    public boolean featureDemo = false;

    static {
        STABILITY = 0;
    }

    /**
     * Dispatches on the clicked view's id. Ids other than these three are ignored. Next finishes
     * this page after starting ContentShieldActivity, so going back from there skips it.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_next) {
            CategorySelection.setFlag(true);
            FraudScamReminderMgr.checkReminders();
            Intent intent = new Intent(this, ContentShieldActivity.class);
            if (featureDemo)
                intent.putExtra("is_source", "from_feature_demo");
            startActivity(intent);
            finish();
        } else if (id == R.id.feature_more) {
            SecurityHelper.openMoreLinkInBrowser(this, "");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        Logger2.info(LOG_TAG, "onCreate");
        View view = getLayoutInflater().inflate(2131558958, null, false);
        // Each required view is looked up in turn; the id of the first missing one is reported.
        int missingId = R.id.btn_back;
        if ((TextView) ViewFinder.find(R.id.btn_back, view) != null) {
            missingId = R.id.btn_next;
            View nextButton = (TextView) ViewFinder.find(R.id.btn_next, view);
            if (nextButton != null) {
                missingId = 2131362639;
                ImageView alertImage = (ImageView) ViewFinder.find(2131362639, view);
                if (alertImage != null) {
                    missingId = 2131363083;
                    if ((LinearLayout) ViewFinder.find(2131363083, view) != null) {
                        missingId = 2131363978;
                        TextView messageText = (TextView) ViewFinder.find(2131363978, view);
                        if (messageText != null) {
                            missingId = R.id.feature_more;
                            View moreButton = (TextView) ViewFinder.find(R.id.feature_more, view);
                            if (moreButton != null) {
                                missingId = 2131364274;
                                TextView titleText = (TextView) ViewFinder.find(2131364274, view);
                                if (titleText != null) {
                                    // The inflated root is cast to FrameLayout; a different root
                                    // type would throw ClassCastException here.
                                    setContentView((FrameLayout) view);
                                    AppUtils.applyWindowStyle(this);
                                    final Intent intent = getIntent();
                                    // The default is true, so an intent without the extra shows
                                    // the migration text. The menu in ContentShieldActivity passes
                                    // false, which hides the next button.
                                    boolean showMigration = intent.getBooleanExtra("EXTRA_SHOW_MIGRATE", true);
                                    featureDemo = intent.getBooleanExtra("EXTRA_FEATURE_DEMO", false);
                                    Logger2.info(LOG_TAG, "onCreate" + featureDemo);
                                    // The demo case returns early, so the two preference writes at
                                    // the end run only on the non-demo path.
                                    if (featureDemo) {
                                        alertImage.setImageDrawable(getResources().getDrawable(R.drawable.no_alert_icon));
                                        titleText.setText(R.string.scam_permission_scam_dialog_title);
                                        messageText.setText(R.string.scam_permission_scam_dialog_desc);
                                        moreButton.setVisibility(View.GONE);
                                        return;
                                    }
                                    if (showMigration) {
                                        titleText.setText(R.string.account_protection_guide_migrate_title);
                                        messageText.setText(R.string.account_protection_guide_migrate_content);
                                        moreButton.setVisibility(View.GONE);
                                    } else {
                                        nextButton.setVisibility(View.GONE);
                                    }
                                    PrefsHolder.prefs.putBoolean("migrated_to_cs", false);
                                    PrefsHolder.prefs.putBoolean("first_use_cs", false);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
        // missingId holds the id of the first lookup that returned null. For example, if btn_back
        // exists but btn_next does not, the message names btn_next.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
