/*
 * Builds an activation code from the activity's input fields on click, checks it, stores it, and
 * then requests information about it when a sign-in exists. Field texts are joined with hyphens
 * and upper-cased. A short field or a malformed result shows a message on the activity's error
 * view and stops. A valid code goes to the activity's inputCode and to the preferences editor
 * under "input_ak" before the network and sign-in checks run.
 */
package com.pelsavio.tmmssuite.consumer.license.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Pattern;

import app.log.Logger2;
import app.prefs.PrefsHolder;

public final class ActivateCodeClickListener implements View.OnClickListener {
    public final InputAKActivity activity;

    public ActivateCodeClickListener(InputAKActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onClick(View v) {
        String code = "";

        for (int i = 0; i < activity.codeFields.size(); i++) {
            EditText field = (EditText) activity.codeFields.get(i);
            String text = field.getText().toString().replace(" ", "");
            // Spaces are stripped first, so "ab 1" counts as three characters and fails here.
            if (text == null || text.length() < 4) {
                activity.errorView.setVisibility(View.VISIBLE);
                activity.errorView.setText(2131886865);
                return;
            }

            code += (i != 0 ? "-" + text : text);
        }

        code = code.toUpperCase();
        Pattern pattern = Pattern.compile("\\b\\w{4}-\\w{4}-\\w{4}-\\w{4}-\\w{4}\\b");
        // Five groups of four plus four hyphens make 24: fields "ab12", "cd34", "ef56", "gh78",
        // "ij90" give "AB12-CD34-EF56-GH78-IJ90". A field longer than four characters passes the
        // earlier check but fails here.
        if (code == null || code.length() != 24 || !pattern.matcher(code).matches()) {
            activity.errorView.setVisibility(View.VISIBLE);
            activity.errorView.setText(2131886872);
            return;
        }

        activity.inputCode = code;
        PrefsHolder.editor.putString("input_ak", code);
        Logger2.logDebug(InputAKActivity.TAG, "input AK is set");

        // Handle network status
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) activity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
            activity.showDialog(1016);
        }

        // Check login
        if (!activity.jobManager.isLogin() && !activity.jobManager.isLoginWithFakeAccount()) {
            activity.showDialog(275);
            return;
        }

        activity.jobManager.startGetActivateCodeInfo(false, activity.inputCode);
        activity.showDialog(263);
    }
}
