/*
 * Button listener that starts the login flow by passing 105 and the SsoLoginActivity to
 * CommonUtils.startLogin.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;

import common.CommonUtils;

public final class SsoLoginButtonListener implements View.OnClickListener {
    public final SsoLoginActivity activity;

    public SsoLoginButtonListener(SsoLoginActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        CommonUtils.startLogin(105, activity);
    }
}
