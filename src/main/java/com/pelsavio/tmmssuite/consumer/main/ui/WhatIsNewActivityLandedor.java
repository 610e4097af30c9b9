/*
 * What-is-new dialog whose info text is an HTML string carrying a more-detail link built by
 * SecurityHelper. It sets the layout, fills the text and makes its links work, sizes the window to
 * 90% of screen width and logs the show.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.log.AppGlobals;
import app.log.Logger2;
import app.guard.SecurityHelper;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

public class WhatIsNewActivityLandedor extends BaseActivity{

    public TextView dialog_tvInfo;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Logger2.debug("WhatIsNewActivity", "onCreate");
        setContentView(2131558497);

        dialog_tvInfo = (TextView) findViewById(2131364412);
        TextView dialog_tvMsg = (TextView) findViewById(2131362061);
        // The link URL is substituted into the format string before HTML parsing, and
        // LinkMovementMethod makes the resulting links tappable.
        dialog_tvInfo.setText(Html.fromHtml(String.format(getString(2131886261), SecurityHelper.buildMoreDetailUrl(this, "Full", "LandeDor"))));
        dialog_tvInfo.setMovementMethod(LinkMovementMethod.getInstance());

        DisplayMetrics dm = getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (dm.widthPixels * 0.9);
        getWindow().setAttributes(lp);
        FireBaseTracker.getInstance(AppGlobals.appContext).trackWhatsNewLandedorDialogShow();
    }

    public void onClick(View v){
        // Finishes only for the message view id; other views are ignored.
        if(v.getId() == 2131362061){
            finish();
        }
    }
}
