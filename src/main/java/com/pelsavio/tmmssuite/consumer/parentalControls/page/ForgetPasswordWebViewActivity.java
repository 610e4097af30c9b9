/*
 * Opens the forgot-password web page in the shared web view screen, prefilled with the user's
 * email. The email comes from the signed-in account, or from a prefill value when the account
 * string is empty or has no "@". The resulting URL is loaded and also stored as the menu's
 * feedback URL.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls.page;

import com.pelsavio.tmmspersonal.R;

import app.log.Logger2;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;

import com.pelsavio.tmmssuite.CommonWebView;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.ServiceUtil;

public class ForgetPasswordWebViewActivity extends CommonWebView {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.forget_password));

        NetworkJobManager networkJobManager = NetworkJobManager.getInstance(ForgetPasswordWebViewActivity.this);
        if (networkJobManager == null) {
            Logger2.error("error: fail to get the instance of the network");
            // Without the network manager no page is loaded, and the activity shows an empty web
            // view.
            return;
        }

        String email = networkJobManager.getAccount();
        // An account string such as "abc123" without "@" is not treated as an email and is
        // replaced by the prefill value.
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            email = networkJobManager.prefillEmail();
        }

        // The URL and user agent are stored in base-class fields before loading, so inherited code
        // can reuse them.
        userAgentString = getUserAgent(this);
        String forgetPwdUrl = ServiceUtil.getForgetPwdUrl(this, email);
        url = forgetPwdUrl;

        mMenuComOperation.feedbackUrl = forgetPwdUrl;
        // Keeps this activity open after the menu action opens the URL.
        mMenuComOperation.finishAfterOpen = false;

        loadPage(forgetPwdUrl, userAgentString);
    }
}
