/*
 * Shows a title-less progress screen during login, updating its status line from broadcasts and
 * closing itself when told to. onCreate registers a receiver for ACTION_MAIN intents that carry a
 * "message" extra, and onDestroy unregisters it. Each onResume checks connectivity, and the back
 * key broadcasts a cancel locally before finishing.
 */
package com.pelsavio.socialprivacyscanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.tracker.Tracker;

public class LoginProgressActivity extends BaseActivity {

    private LocalBroadcastManager mLbm;
    private BroadcastReceiver mReceiver;

    @Override
    public void onBackPressed() {
        // cancel scan
        Intent i = new Intent("action_cancel_scan");
        // Goes through the local broadcast manager, so only receivers registered with that manager
        // in this process get the cancel.
        mLbm.sendBroadcast(i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("onCreate & registerReceiver");
        // Must run before setContentView, or Android throws when the window feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_dialog);

        mLbm = LocalBroadcastManager.getInstance(this);
        // The receiver is registered on the context with this filter, not on mLbm, so local
        // broadcasts never reach it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("message");
                // A broadcast without the extra still closes the screen.
                if (msg == null) {
                    finish();
                    Logger.error("No message in the intent");
                } else {
                    if (msg.equals("dismiss")) {
                        finish();
                    } else if (msg.equals("privacy")) {
                        TextView text = (TextView) findViewById(R.id.status_title);
                        text.setText(R.string.login_privacy_now);
                    } else if (msg.equals("fetching_settings")) {
                        TextView text = (TextView) findViewById(R.id.status_title);
                        text.setText(R.string.login_fetching_settings);
                    } else {
                        finish();
                    }
                    Logger.debug(msg);
                }
            }

        };
        registerReceiver(mReceiver, filter);
        Tracker.init(this);
        if (Tracker.isEnabled()) {
            Tracker.trackPageView(getClass().getSimpleName());
        }
    }

    @Override
    protected void onDestroy() {
        Logger.debug("onDestroy & unregisterReceiver");
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("onResume");

        // Network check
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so both cases open the
        // no-network screen while this activity stays in the stack.
        if (activeNetInfo == null || activeNetInfo.isConnected() == false) {
            Intent intent = new Intent(this, NoNetworkActivity.class).
                    setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
