/*
 * Turns a failed-unlock broadcast into a photo capture. For any of the three picture actions, it
 * launches CameraActivity in a new task and copies over the broadcast's SnapReason extra; other
 * actions are only logged.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import debug.DebugLog;
import app.log.AppGlobals;
import app.log.Logger2;

import com.pelsavio.tmmssuite.consumer.antitheft.snoop.camera.CameraActivity;

public class PasswordFailReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent){
        Logger2.debug("PasswordFailReceiver", "onReceive");
        if (intent == null) {
            Logger2.debug("PasswordFailReceiver", "intent is null");
            return;
        }
        // The supplied context is replaced by the application context from AppGlobals, so if that
        // is null, handling stops even when the broadcast gave a context.
        context = AppGlobals.appContext;
        String action = intent.getAction();

        DebugLog.appendAndLog("action is ", action, "PasswordFailReceiver");
        if (context == null) {
            Logger2.debug("PasswordFailReceiver", "app context is null");
            return;
        }

        if("PASSWORD_FAILURE_TAKE_PICTURE".equals(action)
        || "UNLOCK_APP_FAILURE_TAKE_PICTURE".equals(action)
        || "UNLOCK_FAILURE_TAKE_PICTURE".equals(action)){
            String reason = intent.getStringExtra("SnapReason");
            Logger2.debug("password error reason:" + reason);
            Intent cameraIntent = new Intent(context, CameraActivity.class);
            // NEW_TASK is needed to start an activity from a context that is not an activity, such
            // as this application context.
            cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cameraIntent.putExtra("SnapReason", reason);
            context.startActivity(cameraIntent);
        }

    }
}
