/*
 * Receives broadcasts, logs each intent's action, and starts a new thread that runs
 * MultiTaskRunnable with this receiver, the context, the intent and selector 9, so onReceive
 * returns at once and the work runs off the main thread.
 */
package com.pelsavio.optimizer.lorvovia.business;

import app.callback.MultiTaskRunnable;

import app.log.Logger2;

import lorvovia.LorvoViaManager;

import app.lorvovia.LorvoViaSettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LorvoViaReceiver extends BroadcastReceiver {
    public LorvoViaSettings screenState;
    public LorvoViaManager lorvoViaManager;
    public static boolean enabled = true;

    @Override
    public final void onReceive(Context context, Intent intent) {
        StringBuilder sb2 = new StringBuilder("LorvoViaReceiver onReceive ");
        sb2.append(intent.getAction());
        Logger2.debug(sb2.toString());
        new Thread(new MultiTaskRunnable(this, context, intent, 9, false)).start();
    }
}
