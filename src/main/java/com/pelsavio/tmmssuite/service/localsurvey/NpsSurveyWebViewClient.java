/*
 * Drives the survey web page and detects when it reports completion through a JavaScript bridge.
 * After each page finishes, injected scripts point window.print at the Java print method and call
 * the page's doneSurvey() if it defines one. print passes the message to checkSurveyDone. On a
 * known completion message, checkSurveyDone tracks it, notifies SurveyManager and schedules the
 * activity to close. The loading helper's dialog and timer are dismissed once progress reaches 70,
 * when a page finishes, or on an error.
 */
package com.pelsavio.tmmssuite.service.localsurvey;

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

import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import java.lang.ref.WeakReference;

public class NpsSurveyWebViewClient extends WebViewClient {

    /**
     * The name the injected script calls; the page reaches print only if this client is added to
     * the WebView under this name.
     */
    public static final String JS_CALLBACK = "doneSurvey_callback";

    private static final String LOG_TAG = "NpsSurveyWebViewClient";

    private static final String WEB_PRINT_FUNC = "print";
    private static final String WEB_DONE_FUNC = "doneSurvey";
    /**
     * Any one of these messages marks the survey done; they are compared ignoring case.
     */
    private static final String[] WEB_DONE_MSG = {"doneWhyNotBuy", "doneWhyYouBuy", "doneInAppSurvey"};

    /**
     * Held weakly so the client does not keep the activity alive. It is set to null after the
     * first completion, so later completion messages are still tracked and reported but schedule
     * no further close.
     */
    private WeakReference<Activity> mActivity = null;
    private WebLoadingHelper mWebViewUtil =null;

    private int mPageCount = 0;

    public NpsSurveyWebViewClient(Activity activity, WebLoadingHelper utils) {
        if (activity != null) {
            mActivity = new WeakReference<>(activity);
        }
        mWebViewUtil = utils;
    }

    private void checkQuestantSurveyDone(String url) {
    }

    private void trackSurveyComplete() {
        String surveySource = SurveyManager.INSTANCE.getCurrentSurveySource();
        if (surveySource == null) {
            return;
        }

        FireBaseTracker.getInstance(AppGlobals.appContext).trackSurveyComplete(surveySource);
    }

    /**
     * A null or empty message is ignored. For example, "DONEINAPPSURVEY" matches "doneInAppSurvey"
     * and triggers tracking, notification and a close after delay ms. Any exception is caught and
     * printed so it does not escape into the JavaScript bridge.
     */
    private void checkSurveyDone(String message, int delay) {
        try {
            if (!TextUtils.isEmpty(message)) {
                for (String compareItem : WEB_DONE_MSG) {
                    if (compareItem.equalsIgnoreCase(message)) {
                        Logger2.info(LOG_TAG, "Survey is done");

                        SurveyType surveyType = SurveyManager.INSTANCE.getCurrentSurveyType();
                        if (surveyType == null) {
                            surveyType = SurveyType.NPSPRO;
                        }

                        trackSurveyComplete();

                        SurveyManager.INSTANCE.notifySurveyComplete(surveyType);

                        if (mActivity != null) {
                            Activity activity = mActivity.get();
                            if (activity != null) {
                                // Posting to the decor view runs the close task on the UI thread,
                                // even though print is invoked from WebView's JavaScript thread.
                                activity.getWindow().getDecorView().postDelayed(new DelayedCloseTask(activity, 0), delay);
                            }
                            mActivity.clear();
                            mActivity = null;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getPageCount() {
        return mPageCount;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);

        Logger2.verbose(LOG_TAG, "onLoadResource, " + view.getProgress() + ", url: " + url);

        // Dismisses at 70% progress instead of waiting for onPageFinished.
        if (mWebViewUtil!= null && view.getProgress() >= 70) {
            mWebViewUtil.dismissDialogAndTimer();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger2.debug(LOG_TAG, "onPageFinished, " + view.getProgress() + ", url: " + url);

        checkQuestantSurveyDone(url);

        if (mWebViewUtil!= null) {
            mWebViewUtil.dismissDialogAndTimer();
        }

        // Builds "javascript:
        // (function(){window.print=function(e){doneSurvey_callback.print(e)}})()", replacing the
        // page's print so its calls reach the Java print method.
        String printFunc = "javascript: (function(){"
                + "window." + WEB_PRINT_FUNC
                + "=function(e){" + JS_CALLBACK + "." + WEB_PRINT_FUNC + "(e)"
                + "}" + "})()";
        view.loadUrl(printFunc);

        // The typeof guard calls doneSurvey only on pages that define it, avoiding a script error
        // elsewhere.
        String doneFunc = "javascript: (function(){"
                + "if(typeof(" + WEB_DONE_FUNC + ")=='function'){"
                + WEB_DONE_FUNC + "()"
                + "}"
                + "})()";
        view.loadUrl(doneFunc);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Counts every page start, including redirects; read through getPageCount.
        mPageCount++;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger2.error(LOG_TAG, "onPageFinished, failingUrl: " + failingUrl);

        if (mWebViewUtil!= null) {
            mWebViewUtil.dismissDialogAndTimer();
        }
    }

    /**
     * Called from page JavaScript; completion messages close the activity 5000 ms later.
     */
    @JavascriptInterface
    public void print(String message) {
        DebugLog.logWithPrefix("web print: ", message, LOG_TAG);
        checkSurveyDone(message, 5000);
    }
}
