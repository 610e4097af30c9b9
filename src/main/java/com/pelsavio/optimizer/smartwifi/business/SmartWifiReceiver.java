package com.pelsavio.optimizer.smartwifi.business;

import app.callback.MultiTaskRunnable;

import app.log.Logger2;

import app.wifi.check.SmartWifiManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;

public class SmartWifiReceiver extends BroadcastReceiver {
    public SupplicantState supplicantState;

    public SmartWifiManager smartWifiManager;

    @Override
    public final void onReceive(Context context, Intent intent) {
        StringBuilder sb2 = new StringBuilder("SmartWifiReceiver onReceive ");
        sb2.append(intent.getAction());
        Logger2.debug(sb2.toString());
        // Same pattern as LorvoViaReceiver, with selector 10. The work leaves the main thread
        // so onReceive returns at once.
        new Thread(new MultiTaskRunnable(this, context, intent, 10, false)).start();
    }
}
