/*
 * Web view callbacks for CommonWebView that log page events and close the activity's loading
 * dialog and its timer, whether the page finished or failed.
 */
package web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsavio.tmmssuite.CommonWebView;

import app.log.Logger2;

/** Keeps the common web page's loading spinner until the page has loaded or failed. */
public class CommonWebViewClient extends WebViewClient {
	private static final String TAG = "CommonWebViewClient";
	private final CommonWebView activity;

	public CommonWebViewClient(CommonWebView activity) {
		this.activity = activity;
	}

	private void stopLoading() {
		// When the helper field is null, nothing is dismissed; both callbacks go through this
		// check.
		if (activity.webViewHelper != null) {
			activity.webViewHelper.dismissDialogAndTimer();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Logger2.debug(TAG, "onPageFinished, url: " + url);
		stopLoading();
	}

	/**
	 * This is the int error-code form of the callback, and it takes the spinner down the same way
	 * a finished load does.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Logger2.error(TAG, "onReceivedError " + errorCode + " " + description + ", url: " + failingUrl);
		stopLoading();
	}
}
