/*
 * Web view screen that loads the feedback page URL built by SecurityHelper, plus a static helper
 * that opens the same URL without this activity. onCreate stores the URL and the user agent, gives
 * the URL to the menu operation object with finishAfterOpen set, and then loads the page from that
 * object's copy.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import com.pelsavio.tmmspersonal.R;

import android.content.Context;
import android.os.Bundle;

import com.pelsavio.tmmssuite.CommonWebView;

import app.guard.SecurityHelper;
import app.log.Logger2;
import app.menu.MenuCommonOperation;
import app.util.AppUtils;

public class FeedbackActivity extends CommonWebView {
    public static final String LOG_TAG = Logger2.tagOf(FeedbackActivity.class);


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.feedback_title);
        String url = SecurityHelper.buildMoreDetailUrl(this, "Full", "Feedback");
        String str = LOG_TAG;
        Logger2.debug(str, "Feedback Url: ".concat(url));
        this.url = url;
        this.userAgentString = getUserAgent(this);
        MenuCommonOperation mMenuComOperation = this.mMenuComOperation;
        mMenuComOperation.feedbackUrl = this.url;
        mMenuComOperation.finishAfterOpen = true;
        // The page is loaded from the URL just set on the menu operation, so the loaded page and
        // the menu's copy always match.
        loadPage(mMenuComOperation.feedbackUrl, this.userAgentString);
    }

    /**
     * Opens the feedback page.
     */
    public static void openFeedback(Context context) {
        // Builds the same Full/Feedback URL as onCreate but hands it to AppUtils.openUrl instead
        // of loading it in this activity.
        String str = SecurityHelper.buildMoreDetailUrl(context, "Full", "Feedback");
        String str2 = LOG_TAG;
        Logger2.debug(str2, "Feedback Url: ".concat(str));
        AppUtils.openUrl(context, str);
    }
}
