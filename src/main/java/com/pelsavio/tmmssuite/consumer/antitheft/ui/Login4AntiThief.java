/*
 * Sign-in entry screen for anti-theft. onCreate reads the fromWhichNtn and is_source extras,
 * derives sourceCode from the source, and sets the heading to match. Clicks on the whole main view
 * go to a ClickDispatcher. Broadcasts for account creation, login, credential query and token
 * error reach loginReceiver until onDestroy unregisters it. startMainEntry passes sourceCode and a
 * TmmsSuiteComMainEntry intent to CommonUtils.startLoginWithIntent.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import app.receiver.MultiActionReceiver;
import app.receiver.DialogDismissListener;
import app.receiver.ClickDispatcher;

import app.log.Logger2;

import common.CommonUtils;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog2.DialogBuilder;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import app.util.AppUtils;

import app.guide.listener.DebouncedClickListener;

public class Login4AntiThief extends TrackedActivity {

    public static final String LOG_TAG = Logger2.makeTag(Login4AntiThief.class);

    /**
     * Set only in onCreate and read by startMainEntry, so startMainEntry relies on onCreate having
     * run first.
     */
    public int sourceCode;
    /**
     * Stays -1 when the launching intent has no fromWhichNtn extra.
     */
    public int fromWhichNtn = -1;
    public final MultiActionReceiver loginReceiver = new MultiActionReceiver(this, 3);

    public final void startMainEntry() {
        Intent intent = new Intent(this, TmmsSuiteComMainEntry.class);
        CommonUtils.startLoginWithIntent(this, sourceCode, intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.sign_in);
        setContentView(R.layout.login_anti_thief);
        final Intent intent1 = getIntent();
        fromWhichNtn = intent1.getIntExtra("fromWhichNtn", -1);
        final String isSource = intent1.getStringExtra("is_source");
        // Example: a missing is_source, or "other", gives 101, and only the exact string
        // "from_ldp" gives 102.
        if (TextUtils.isEmpty(isSource) || !isSource.equals("from_ldp")) {
            sourceCode = 101;
        } else {
            sourceCode = 102;
        }
        TextView signAlt = (TextView)findViewById(R.id.activate_title);
        // The heading reads sign in for source 102 and sign up for every other source.
        if (sourceCode == 102) {
            signAlt.setText(R.string.label_sign_in);
        } else {
            signAlt.setText(R.string.sign_up_txt);
        }
        RelativeLayout mainView = (RelativeLayout)findViewById(R.id.mobile_security_sign_alt);
        mainView.setOnClickListener(new DebouncedClickListener(new ClickDispatcher(this, 1)));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tmmssuite.consumer.createaccount.success");
        intentFilter.addAction("com.tmmssuite.consumer.login.success");
        intentFilter.addAction("com.pelsavio.tmmssuite.QueryCredentialFromLdp.succ");
        intentFilter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");
        Logger2.registerReceiver(this, loginReceiver, intentFilter);

    }

    @Override
    public final Dialog onCreateDialog(int id, Bundle arg) {
        Dialog dialog;
        switch (id) {
            case 1016:
                DialogBuilder builder2 = new DialogBuilder(this);
                builder2.setTitle(R.string.no_network);
                builder2.setMessage(R.string.dialog_network_msg);
                builder2.setNegativeButton(R.string.btn_OK, new DialogDismissListener(0));
                dialog = builder2.create();
                return dialog;
        }

        return null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Failures while unregistering are printed rather than thrown, and super.onDestroy has
        // already run.
        try {
            AppUtils.unregisterReceiver(this, loginReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
