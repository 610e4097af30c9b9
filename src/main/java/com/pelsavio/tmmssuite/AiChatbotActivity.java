/*
 * Web activity for the support chatbot. On creation it sets the title and user agent, shows a
 * progress dialog alongside a 6-second countdown timer ticking every 500 ms, records a page-view
 * event and starts ChatbotTokenLoader on a new thread. On destruction it records close and back
 * events, and the options menu is left empty.
 */
package com.pelsavio.tmmssuite;


import com.pelsavio.tmmspersonal.R;
import app.log.Logger2;

import web.ProgressCountDownTimer;

import app.background.ChatbotTokenLoader;

import app.menu.MenuCommonOperation;

import common.CommonUtils;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;

import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;

public class AiChatbotActivity extends CommonWebView {
    public static final int DEFAULT_MODE = 0;
    public CountDownTimer countDownTimer = null;
    public final int mode = DEFAULT_MODE + 1;

    static {
        Logger2.getTag(AiChatbotActivity.class);
    }

    @Override
    public final void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        String actionBarTitle = getString(R.string.support_ai_bot);
        getSupportActionBar().setTitle(actionBarTitle);

        // Replaces the agent read from the intent in CommonWebView.onCreate with one built from
        // this activity's locale and the app version.
        this.userAgentString = getUserAgent(this);

        // Just show spinner 6 sec.
        countDownTimer = new ProgressCountDownTimer(6000, 500);
        countDownTimer.start();
        // The progress dialog is bound to this activity's context.
        CommonUtils.showProgressDialogWithContext(this);

        // Send page view when chatbot start.
        TelemetryCollectionManager.aiChatbotPageView();
        // Get token and Launch chatbot
        new Thread(new ChatbotTokenLoader(this)).start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Close chatbot when chatbot finished.
        TelemetryCollectionManager.aiChatbotClose();
        // Click chatbot back when quit chatbot.
        TelemetryCollectionManager.aiChatbotClickBack();
    }

    /**
     * No menu will be displayed on this page.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) { return true; }

    /**
     * Static accessor that exposes the inherited menu operation object of a given instance to code
     * holding only the activity.
     */
    public static MenuCommonOperation getMenuComOperation(AiChatbotActivity instance) {
        return instance.mMenuComOperation;
    }
}
