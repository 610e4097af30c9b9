/*
 * Activity that shows a license-extension web page in a WebView and takes JavaScript callbacks
 * from it. onCreate maps the device locale and finishes at once if the mapping is empty. Otherwise
 * it builds the URL from that locale and the stored auth key, loads it, shows a progress dialog
 * and starts a timeout timer. The bridge's renewal callback either opens a purchase screen or the
 * activation-key screen, or only logs, and then finishes the activity. showProgress and
 * dismissProgress share the progressDialog field.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.dialog.DialogClickListener;
import app.background.TimeoutCountDownTimer;
import app.nss.WebChromeClientImpl;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import app.dialog2.DialogBuilder;
import app.license.PaymentStatusManager;
import app.lifecycle.LocaleMapper;
import app.log.Logger2;
import app.sss.SssHelper;
import app.tutorial.ViewFinder;
import app.util.AppUtils;

import java.util.HashSet;

public class LicenseExtend extends BaseActivity {
    public static final String TAG = Logger2.tagOf(LicenseExtend.class);
    /**
     * Static, so it holds the URL built by the most recent onCreate of any instance.
     */
    public static String currentUrl = null;
    /**
     * Null while no dialog is held; dismissProgress sets it back to null after a successful
     * dismiss.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Holds the TimeoutCountDownTimer started with kind 4 in onCreate.
     */
    public CountDownTimer timer = null;

    @Override
    public final void onStop() {
        super.onStop();
    }

    public final void dismissProgress() {
        // Only a dialog that is showing gets dismissed; a held dialog that is not showing stays
        // referenced.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            try {
                // If dismiss throws, the exception is swallowed and the null assignment is
                // skipped, so the field keeps the dialog.
                this.progressDialog.dismiss();
                this.progressDialog = null;
            } catch (Exception e) {
            }
        }
    }

    public final void showProgress() {
        // A new dialog is built only when none is held or the held one is not showing, so repeated
        // calls do not stack dialogs.
        if (this.progressDialog == null || !this.progressDialog.isShowing()) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setMessage(getResources().getString(2131888725));
            this.progressDialog.setIndeterminate(true);
            // Cancelling the dialog runs FinishOnCancelListener with kind 0.
            this.progressDialog.setCancelable(true);
            this.progressDialog.setOnCancelListener(new FinishOnCancelListener(this, 0));
            try {
                // An exception from show is swallowed, and the field still holds the unshown
                // dialog.
                this.progressDialog.show();
            } catch (Exception e) {
            }
        }
    }

    public class JsBridge {
        @JavascriptInterface
        public void TiRenewCallback(String purchase, String action) {
            Logger2.log(LicenseExtend.TAG, "purchase:" + purchase + "  action:" + action);
            if (purchase.equals("InAppPurchase")) {
                // When the status popup is shown (the call returns true), no purchase screen is
                // started, and the activity still finishes below.
                if (!PaymentStatusManager.showStatusPopupIfNeeded(LicenseExtend.this)) {
                    Intent intent = SssHelper.createPurchaseIntent(LicenseExtend.this, "license_extend", false);
                    intent.putExtra("from", "license_extend_page");
                    LicenseExtend.this.startActivity(intent);
                }
            } else if (purchase.equals("InputAK")) {
                NetworkJobManager.getInstance(LicenseExtend.this);
                Intent intent2 = new Intent(LicenseExtend.this, InputAKActivity.class);
                // These extras mark this page as the source for InputAKActivity.
                intent2.putExtra("from_page", 110);
                intent2.putExtra("from", "license_extend_page");
                LicenseExtend.this.startActivity(intent2);
            } else {
                Logger2.log(LicenseExtend.TAG, "purchase = " + purchase);
            }
            LicenseExtend.this.finish();
        }

        @JavascriptInterface
        public void Product4CheckoutCallback(String ProductID, String AdditinalData) {
            Logger2.log(LicenseExtend.TAG, "callback: productID[" + ProductID + "], AdditinalData[" + AdditinalData + "]");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes super.onCreate
        // and setContentView.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        setContentView(2131558557);
        AppUtils.setupActivity(this);
        String serverLocale = LocaleMapper.mapLanguage(getResources().getConfiguration().locale.toString());
        PreferenceHelper.getInstance(this).account();
        // An empty mapped locale ends the activity before any WebView setup or page load.
        if (serverLocale.length() < 1) {
            Logger2.log(TAG, "serverLocale is null, finish");
            finish();
            return;
        }
        WebView mWebView = (WebView) findViewById(2131361981);
        mWebView.setWebChromeClient(new WebChromeClientImpl(this, 2));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Added before loadUrl, so script on the first loaded page can already call the bridge.
        mWebView.addJavascriptInterface(new JsBridge(), "TMMSCallbackObj");
        AppUtils.setupWebView(mWebView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);
        mWebView.setWebViewClient(new ActivityWebViewClient(this, 0));
        // The URL comes from the mapped locale plus the stored auth key, and is also kept in the
        // static currentUrl.
        currentUrl = ViewFinder.buildExtendUrl(getApplicationContext(), serverLocale, PreferenceHelper.getInstance(getApplicationContext()).authKey());
        HashSet registeredItems = TmmsSuiteComMainEntry.registeredItems;
        mWebView.loadUrl(currentUrl);
        // The progress dialog appears after loading starts, and the timer is started and kept in
        // the timer field.
        showProgress();
        this.timer = new TimeoutCountDownTimer(this, 4).start();
    }

    @Override
    public final Dialog onCreateDialog(int id) {
        // Only id 1000 builds a dialog; every other id returns null.
        switch (id) {
            case 1000:
                DialogBuilder dialogBuilder = new DialogBuilder(this);
                dialogBuilder.setTitle(2131887458);
                dialogBuilder.message = getResources().getString(2131886749);
                // Tapping outside cancels the dialog, which runs FinishOnCancelListener with kind
                // 1. The negative button goes to DialogClickListener with kind 12.
                dialogBuilder.canceledOnTouchOutside = true;
                dialogBuilder.setNegativeButton(2131887572, new DialogClickListener(this, 12));
                dialogBuilder.cancelListener = new FinishOnCancelListener(this, 1);
                return dialogBuilder.create();
            default:
                return null;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the item with id 16908332 finishes the activity, but returning true marks every
        // item as handled.
        if (item.getItemId() == 16908332) {
            finish();
        }
        return true;
    }
}
