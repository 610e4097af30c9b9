/*
 * Polls the MUP agent for account info on its own handler thread, every 30 seconds, and updates
 * the static MUPAccount fields from each successful reply. When the returned auth key differs from
 * the key held before the request, it starts TmVpnCommService with VPN_COMMAND 6. startCheck
 * creates the thread and queues the first check, each check queues the next one, and stopCheck
 * clears the queue and quits the thread.
 */
package com.pelsavio.vpn.providers.mup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.pelsavio.androidmup.MupAgent;
import com.pelsavio.androidmup.MupNotInstalledException;
import com.pelsavio.androidmup.ResultListener;
import com.pelsavio.vpn.mup.MUPAccount;
import com.pelsavio.vpn.service.TmVpnCommService;

import java.util.HashMap;

/*
   Periodically checks the MUP account and requests a config update when the auth key changes.
 */
@SuppressLint("DefaultLocale")
public class CheckMupAccountTask {

    private static final String TAG = "CheckMupAccountTask";
    /**
     * Single shared instance; the context from the first getInstance call is kept, and contexts
     * passed later are ignored.
     */
    private static CheckMupAccountTask task = null;
    Context context;
    private Handler handler;
    HandlerThread handlerThread;

    //command
    static final int START = 0;
    /**
     * START and CONTINUE_CHECK both run a check, while STOP quits the looper, which drops any
     * queued messages.
     */
    static final int CONTINUE_CHECK = 1;
    static final int STOP = 2;

    private CheckMupAccountTask(Context context) {
        this.context = context;
    }

    final void clean() {
        task = null;
        handlerThread = null;
    }

    public static CheckMupAccountTask getInstance(Context context) {
        if (task == null) task = new CheckMupAccountTask(context);
        return task;
    }

    final void regularUpdate() {
        Log.d(TAG, "regular update mup account ");
        // The key is captured before the asynchronous request so that the listener can compare the
        // old key with the new one.
        final String authKeyPrevious = MUPAccount.authKey;

        try {
            MupAgent.getAccountInfo(new ResultListener() {
                @Override
                public void onResult(HashMap hashMap) {
                    Log.d(TAG, "getAccountInfo() ReturnCode = " + (String) hashMap.get("ReturnCode"));
                    String returnCode = (String) hashMap.get("ReturnCode");

                    // Only return code "0" updates the account; any other reply leaves MUPAccount
                    // unchanged.
                    if (returnCode != null && returnCode.equals("0")) {
                        MUPAccount.authKey = (String) hashMap.get("AuthKey");
                        MUPAccount.accountID = (String) hashMap.get("AccountID");
                        MUPAccount.pID = (String) hashMap.get("PID");
                        Log.d(TAG, "current account id : " + MUPAccount.accountID + " pid : " + MUPAccount.pID);

                        if (!authKeyPrevious.equals(MUPAccount.authKey)) {
                            Log.d(TAG, "MUPAccount is updated, need to update config !!");

                            Intent i1 = new Intent(context, TmVpnCommService.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("VPN_COMMAND", 6);
                            i1.putExtras(bundle);
                            context.startService(i1);
                        }
                    }
                }
            });
        } catch (MupNotInstalledException e) {
            Log.e(TAG, "MUP is not installed, startActivation() failed.");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "MUP is not enabled.");
        }
        // The next check is queued whether or not the request succeeded. It runs 30 000 ms later
        // and does not wait for the listener to answer.
        handler.sendEmptyMessageDelayed(CONTINUE_CHECK, 1000 * 30);
    }

    public void startCheck() {
        // Any earlier thread is quit first, so only one polling loop runs.
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }

        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case START: {
                        regularUpdate();
                        break;
                    }
                    case CONTINUE_CHECK: {
                        regularUpdate();
                        break;
                    }
                    case STOP: {
                        handlerThread.quit();
                        break;
                    }
                }
            }
        };
        // The first check runs right away on the new thread.
        handler.sendEmptyMessage(START);
    }

    public void stopCheck() {
        if (handler != null) {
            // Pending checks are removed before STOP is queued, so no further check runs ahead of
            // the quit.
            handler.removeMessages(CONTINUE_CHECK);
            handler.sendEmptyMessage(STOP);
        }
    }

}
