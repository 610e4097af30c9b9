/*
 * Dialog-styled screen that shows what-is-new text. onCreate inflates the layout, verifies four
 * required child views and installs the layout. It then fills the info text from ABTest, sizes the
 * window to 90% of the screen width and logs the show to FireBaseTracker.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.log.AppGlobals;
import app.log.Logger2;
import app.tutorial.ViewFinder;
import com.pelsavio.tmmssuite.tracker.ABTest;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

public class WhatIsNewActivity extends BaseActivity{
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Logger2.debug("WhatIsNewActivity", "onCreate");

        LayoutInflater inflater = getLayoutInflater();
        View whatsnewView = inflater.inflate(2131558496, null, false);
        TextView dialog_tvMsg = (TextView) ViewFinder.findChildView(2131362061, whatsnewView);
        ImageView imgNote = (ImageView) ViewFinder.findChildView(2131362664, whatsnewView);
        TextView dialog_tvInfo = (TextView) ViewFinder.findChildView(2131364412, whatsnewView);
        TextView dialog_tvTitle = (TextView) ViewFinder.findChildView(2131364413, whatsnewView);

        // every one of these views is required by the layout
        int missingId = 0;
        // Checks run in order, so only the first missing view's resource name appears in the
        // thrown NullPointerException, and nothing is installed on screen before it is thrown.
        if (dialog_tvMsg == null) {
            missingId = 2131362061;
        } else if (imgNote == null) {
            missingId = 2131362664;
        } else if (dialog_tvInfo == null) {
            missingId = 2131364412;
        } else if (dialog_tvTitle == null) {
            missingId = 2131364413;
        }
        if (missingId != 0) {
            String resourceName = whatsnewView.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        // The inflated root must be a LinearLayout, or this cast throws ClassCastException.
        setContentView((LinearLayout) whatsnewView);
        dialog_tvInfo.setText(ABTest.getWhatsNewContent());
        DisplayMetrics dm = getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Example: a 1080-pixel-wide display gives a 972-pixel window; the int cast drops any
        // fraction.
        lp.width = (int) (dm.widthPixels * 0.9);
        getWindow().setAttributes(lp);
        FireBaseTracker.getInstance(AppGlobals.appContext).trackWhatsNewDialogShow();
    }

    /**
     * Only the message view's id finishes the activity; clicks from other views are ignored.
     */
    public void onClick(View v){
        switch (v.getId()){
            case 2131362061:
                finish();
                break;
        }
    }
}
