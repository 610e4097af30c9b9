/*
 * Turns a broadcast into a toast that names an app: the intent action and its "action" extra must
 * both equal the show_toast string, and the "appname" extra is formatted into the
 * last_item_removed_toast text. Every broadcast that gets past the null checks is logged first
 * with its action, the current time and the app name. On Android 11 or later a plain system toast
 * is shown, and earlier versions get the styled toast from ToastUtil with the notification icon.
 */
package com.pelsavio.tmmssuite.consumer.scanner.scandevice;

import app.log.DeviceUtil2;
import app.log.Logger2;

import strings.StringUtils2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelsavio.tmmspersonal.R;

import java.util.Date;

import com.pelsavio.landedor_sdk.util.ToastUtil;

/**
 * Broadcast receiver that shows a toast naming the app given in the "show_toast" broadcast.
 */
public class ScanToastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null context, intent or action ends handling before anything is logged or shown.
        if ((context == null) || (intent == null) || (intent.getAction() == null)) {
            return;
        }

        String action = intent.getAction();
        String appName = intent.getStringExtra("appname");
        String next = intent.getStringExtra("action");

        String msg = StringUtils2.builderOf("ScanToastReceiver.onReceive action: ", action, ", Date: ")
                .append(new Date()).append(",appName:").append(appName).toString();
        Logger2.info(msg);
        if (action != null &&
                action.equals("com.pelsavio.tmmssuite.antimalware.show_toast")) {
            // The extra is checked separately from the action, so a show_toast broadcast without a
            // matching "action" extra is only logged.
            if (next != null &&
                    next.equals("com.pelsavio.tmmssuite.antimalware.show_toast")) {
                String toastString = context.getResources().getString(
                        R.string.last_item_removed_toast);
                // Both branches use the application context and the same formatted long-duration
                // text, so only the look of the toast differs.
                if (DeviceUtil2.isAndroid11OrLater()) {
                    Toast.makeText(
                            context.getApplicationContext(),
                            String.format(toastString, appName), Toast.LENGTH_LONG)
                            .show();
                } else {
                    ToastUtil.showTmmsStyleToast(context.getApplicationContext(),
                    R.drawable.notification_mainmenu_small_on,
                            String.format(toastString, appName), Toast.LENGTH_LONG);
                }
            }
        }
    }
}
