/*
 * Runs the VPN start flow in a short-lived, untitled activity. launch stores the block-list flag
 * in VpnUtil and starts the activity; each onResume asks VpnUtil to start the VPN for the filtered
 * apps, which may prompt the user, and schedules finish after delayMillis. The prompt result
 * arrives in onActivityResult, which starts the service or records a state change and then
 * finishes. onDestroy cancels pending callbacks and nulls the handler, which onResume checks
 * before posting.
 */
package com.pelsavio.tmmssuite.consumer.vpn;

import app.callbacks2.VpnUtil;
import app.log.Logger2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.pelsavio.tmmssuite.tracker.BaseActivity;

import java.util.ArrayList;

public class VpnAgentActivity extends BaseActivity {
    private static final String TAG = "VpnAgentActivity";
    public Handler handler = new Handler();
    /**
     * Delay in milliseconds before onResume closes the activity, 500 by default.
     */
    public int delayMillis = 500;

    public static void launch(Context context, boolean blackListEnabled) {
        // The flag is stored statically in VpnUtil before the activity starts, so it is in place
        // when onResume runs.
        VpnUtil.blackListEnabled = blackListEnabled;
        Intent intent = new Intent(context, VpnAgentActivity.class);
        intent.setFlags(272629760);
        context.startActivity(intent);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.debug(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 3102:
                // On approval the service starts for VpnUtil.selectedApps; a refusal moves VpnUtil
                // to state 1 instead.
                if (resultCode == RESULT_OK) {
                    VpnUtil.startVpnService(this, VpnUtil.selectedApps, false);
                    Logger2.debug(TAG, "onVpnDataCallback");
                } else {
                    VpnUtil.changeState(1, this);
                    Logger2.error(TAG, "Failed to start VPN service, result: " + resultCode);
                }
                break;
            default:
                ArrayList selectedApps = VpnUtil.selectedApps;
                Logger2.error(TAG, "Failed to start VPN service, result: " + resultCode);
                break;
        }
        // The activity closes after any result, handled or not.
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger2.debug(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(2131558591);
    }

    @Override
    public final void onDestroy() {
        Logger2.warn(TAG, "onDestroy");
        super.onDestroy();
        // Removing pending callbacks stops the delayed finish from running after destroy; the null
        // set after it makes a later onResume skip posting.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger2.debug(TAG, "onResume");

        boolean allowAskingVpn = true;
        VpnUtil.startVpnForApps(this, VpnUtil.getFilteredApps(this), allowAskingVpn);

        // When the VPN is already connected the activity finishes here, but the delayed finish
        // below is still posted.
        if (VpnUtil.isVpnConnected()) {
            finish();
        }

        int delay = delayMillis;
        try {
            Handler currentHandler = this.handler;
            if (currentHandler != null) {
                // Closes the activity after delay milliseconds, 500 by default, whether or not the
                // user answered a prompt.
                currentHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, delay);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
