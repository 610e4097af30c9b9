/*
 * Live chat support page. It builds a support URL whose entry point depends on whether a chat app
 * is installed, loads that URL, and finishes itself on pause when the app-starting variant was
 * loaded.
 */
package com.pelsavio.tmmssuite;


import com.pelsavio.tmmspersonal.R;
import app.log.Logger2;

import app.guard.SecurityHelper;

import android.os.Bundle;

public class ChatSupportActivity extends CommonWebView {
    static {
        Logger2.getTag(ChatSupportActivity.class);
    }

    @Override
    public final void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        getSupportActionBar().setTitle(R.string.liveAgent);

        userAgentString = getUserAgent(this);

        boolean contentPlatformSwitch = SecurityHelper.isCesspEnabled();
        boolean hasChatApp;
        // The switch picks which package to look up. A non-null launch intent means that app is
        // installed and launchable, which selects the "ChatSupportStartAPP" entry point.
        if (contentPlatformSwitch) {
            hasChatApp = null != getPackageManager().getLaunchIntentForPackage("jp.naver.line.android");
        } else {
            hasChatApp = null != getPackageManager().getLaunchIntentForPackage("com.facebook.orca");
        }
        url = SecurityHelper.buildMoreDetailUrl(this, "Full", hasChatApp ? "ChatSupportStartAPP" : "ChatSupport");
        mMenuComOperation.feedbackUrl = url;
        mMenuComOperation.finishAfterOpen = true;
        loadPage(url, userAgentString);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only the app-starting URL ends the activity when it is paused; the plain chat page
        // survives a pause.
        if (url.contains("ChatSupportStartAPP")) {
            finish();
        }
    }
}
