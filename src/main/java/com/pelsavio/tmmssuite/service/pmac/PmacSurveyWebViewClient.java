/*
 * Watches the PMAC survey web view as it loads and detects when the survey reports completion.
 * Loading callbacks dismiss the WebLoadingHelper dialog and timer and count started pages. After
 * each finished page, injected script redirects the page's window.print to this object's print
 * bridge and calls the page's doneSurvey function if it exists. When print receives one of the
 * known completion messages, the survey is tracked, reported complete to SurveyManager, and the
 * hosting activity is closed after a delay.
 */
package com.pelsavio.tmmssuite.service.pmac;

import app.log.AppGlobals;
import app.log.Logger2;

import app.background.WebLoadingHelper;

import callbacks.DelayedCloseTask;

import debug.DebugLog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsavio.tmmssuite.service.localsurvey.SurveyManager;
import com.pelsavio.tmmssuite.service.localsurvey.SurveyType;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import java.lang.ref.WeakReference;

public class PmacSurveyWebViewClient extends WebViewClient {
    private static final String LOG_TAG = "PmacSurveyWebViewClient";
    private static final String WEB_DONE_FUNC = "doneSurvey";
    private static final String WEB_PRINT_FUNC = "print";
    /**
     * Completion messages, matched case-insensitively, so "DONEINAPPSURVEY" also counts.
     */
    private static final String[] WEB_DONE_MSG = {"doneWhyNotBuy", "doneWhyYouBuy", "doneInAppSurvey"};
    /**
     * Resolves to "doneSurvey_callback". The injected script calls print on a JavaScript object of
     * this name, so the client must be exposed under it for messages to arrive.
     */
    public static final String JS_CALLBACK = WEB_DONE_FUNC + "_callback";

    /**
     * Held weakly so this client does not keep the activity alive. It is null when no activity was
     * given or after the close has been scheduled.
     */
    private WeakReference<Activity> mActivity = null;
    private WebLoadingHelper mWebViewUtil;
    /**
     * Incremented in onPageStarted and read through getPageCount.
     */
    private int mPageCount = 0;

    public PmacSurveyWebViewClient(Activity act, WebLoadingHelper webViewUtil) {
        super();
        if (act != null) {
            mActivity = new WeakReference<Activity>(act);
        }
        mWebViewUtil = webViewUtil;
    }

    public int getPageCount() {
        return mPageCount;
    }

    /**
     * For example, print("doneWhyYouBuy") matches an entry: completion is tracked and reported,
     * and the activity is closed closeDelay ms later.
     */
    private void checkSurveyDone(String msg, int closeDelay) {
        try {
            if (!TextUtils.isEmpty(msg)) {
                for (String defMsg : WEB_DONE_MSG) {
                    if (defMsg.equalsIgnoreCase(msg)) {
                        Logger2.info(LOG_TAG, "Survey is done");
                        FireBaseTracker.getInstance(AppGlobals.appContext).trackSurveyComplete("pmac");
                        SurveyManager.INSTANCE.notifySurveyComplete(SurveyType.PMAC);
                        if (mActivity != null) {
                            Activity act = mActivity.get();
                            if (act != null) {
                                // Posting on the decor view runs the close on the UI thread,
                                // because JavaScript bridge calls arrive on a WebView background
                                // thread.
                                act.getWindow().getDecorView().postDelayed(new DelayedCloseTask(act, 1), closeDelay);
                            }
                            // Dropping the reference schedules the close at most once. Later
                            // matching messages still track and report completion.
                            mActivity.clear();
                            mActivity = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkQuestantSurveyDone(String url) {

    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        Logger2.verbose(LOG_TAG, "onLoadResource, " + view.getProgress() + ", url: " + url);
        if (mWebViewUtil != null) {
            // getProgress runs 0 to 100, so the loading dialog is dismissed once the page is 70%
            // loaded instead of waiting for onPageFinished.
            if (view.getProgress() >= 70) {
                mWebViewUtil.dismissDialogAndTimer();
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger2.debug(LOG_TAG, "onPageFinished, " + view.getProgress() + ", url: " + url);
        checkQuestantSurveyDone(url);
        if (mWebViewUtil != null) {
            mWebViewUtil.dismissDialogAndTimer();
        }
        // Replaces window.print on the page with a function that forwards its argument to the
        // print bridge below.
        view.loadUrl("javascript: (function(){window." + WEB_PRINT_FUNC + "=function(e){" + JS_CALLBACK + "." + WEB_PRINT_FUNC + "(e)}})()");
        // Calls the page's doneSurvey only if it is defined, so pages without it do not throw a
        // script error.
        view.loadUrl("javascript: (function(){if(typeof(" + WEB_DONE_FUNC + ")=='function'){" + WEB_DONE_FUNC + "()}})()");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mPageCount++;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger2.warn(LOG_TAG, "onPageFinished, failingUrl: " + failingUrl);
        // Dismisses the dialog on a load error too, so it does not stay open after a failed page.
        if (mWebViewUtil != null) {
            mWebViewUtil.dismissDialogAndTimer();
        }
    }

    @JavascriptInterface
    public void print(String msg) {
        DebugLog.logMessage("web print: ", msg, LOG_TAG);
        checkSurveyDone(msg, 5000);
    }
}
