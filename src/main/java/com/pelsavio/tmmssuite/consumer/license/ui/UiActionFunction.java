/*
 * Runs one of four UI actions when invoked, chosen by the type fixed at construction, and casts
 * target to whatever class that action needs. Types 0 and 1 return Unit, and the others return
 * null.
 */
package com.pelsavio.tmmssuite.consumer.license.ui;

import app.receiver.BackgroundTask;

import android.os.Handler;
import android.os.Looper;

import app.task3.DispatchRunnable;
import app.callblock.listeners.ContactMenuItemClickListener;

import com.pelsavio.callblock.ui.CallblockScamAlertListActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.SettingsActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.SettingsRefresher;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Shared callback; "type" selects which UI action runs on "target".
public final class UiActionFunction implements Function1 {
    public final int type;
    public final Object target;

    public UiActionFunction(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Any type other than 0, 1 or 2 falls to the default branch, which expects a
        // ContactMenuItemClickListener as target.
        switch (this.type) {
            case 0:
                // Case 0 does not touch target here; it hands this function to a DispatchRunnable
                // posted to the main thread 500 ms later, whatever thread invoke ran on.
                new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(this, 15), 500L);
                return Unit.INSTANCE;
            case 1:
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                SettingsRefresher settingsRefresher = settingsActivity.settingsRefresher;
                // A missing refresher makes case 1 a no-op.
                if (settingsRefresher != null) {
                    settingsRefresher.reload();
                    SettingsRefresher settingsRefresher2 = settingsActivity.settingsRefresher;
                    settingsRefresher2.updateItems();
                    settingsRefresher2.notifyChanged();
                }
                return Unit.INSTANCE;
            case 2:
                ((CallblockScamAlertListActivity) this.target).finish();
                return null;
            default:
                new BackgroundTask((CallblockScamAlertListActivity) ((ContactMenuItemClickListener) this.target).holder.activity, 5).execute(new Void[0]);
                return null;
        }
    }
}
