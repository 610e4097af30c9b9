/*
 * Hides the hosting screen's loading dialog once the page reports full progress. A LicenseExtend
 * or an AppStoreWebView host each gets its own dismiss method, any other activity gets no call,
 * and without an activity nothing is done.
 */
package app.nss;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelsavio.tmmssuite.consumer.main.ui.AppStoreWebView;
import com.pelsavio.tmmssuite.consumer.main.ui.LicenseExtend;

/**
 * The web pages' chrome client: when a page has loaded, the screen that shows it drops its
 * loading indicator.
 */
public final class WebChromeClientImpl extends WebChromeClient {

    private final Activity activity;
    private final int mode;

    /**
     * With no activity, every progress callback returns at the null check.
     */
    public WebChromeClientImpl(int mode) {
        this(null, mode);
    }

    public WebChromeClientImpl(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Progress runs from 0 to 100, so only 100 counts as loaded; a finishing activity is left
        // alone.
        if (newProgress < 100 || activity == null || activity.isFinishing()) {
            return;
        }
        if (activity instanceof LicenseExtend) {
            ((LicenseExtend) activity).dismissProgress();
        } else if (activity instanceof AppStoreWebView) {
            ((AppStoreWebView) activity).dismissProgressDialog();
        }
    }
}
