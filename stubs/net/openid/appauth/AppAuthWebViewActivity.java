// Stand-in for AppAuthWebViewActivity, an in-app WebView sign-in page that the AppAuth 0.11.1
// artifact does not hold. It shows the authorization URL (the intent's data) and, when the page
// redirects to KEY_REDIRECT_URI, returns that URI as the result (RESULT_OK) and finishes. The
// identity provider itself (sign-in) is not rebuilt.
package net.openid.appauth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AppAuthWebViewActivity extends Activity {
    public static final String KEY_REDIRECT_URI = "KEY_REDIRECT_URI";
    public static final String KEY_PREFILL_ACCOUNT = "KEY_PREFILL_ACCOUNT";
    public static final String KEY_APPLY_ALLOW_LIST = "KEY_APPLY_ALLOW_LIST";

    private String redirectUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        redirectUri = intent.getStringExtra(KEY_REDIRECT_URI);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handle(request.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handle(Uri.parse(url));
            }
        });
        setContentView(webView);
        Uri authUri = intent.getData();
        if (authUri == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        webView.loadUrl(authUri.toString());
    }

    boolean handle(Uri uri) {
        if (redirectUri != null && uri != null && uri.toString().startsWith(redirectUri)) {
            setResult(RESULT_OK, new Intent().setData(uri));
            finish();
            return true;
        }
        return false;
    }
}
