package com.pelsavio.optimizer.batterystatus.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import app.battery.estimate.BatteryMonitor;
import app.battery.estimate.BatteryRecord;
import battery.listener.BatteryChangeListener;

/** Copies each ACTION_BATTERY_CHANGED into the monitor's last status and passes it to the listeners. */
public class BatteryInfoManager$BatteryChangeReceiver extends BroadcastReceiver {
    final BatteryMonitor this$0;

    public BatteryInfoManager$BatteryChangeReceiver(BatteryMonitor monitor) {
        this.this$0 = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        BatteryRecord record = new BatteryRecord();
        record.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        record.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        record.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        record.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        record.level = scale > 0 ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale : 0;
        synchronized (this$0.listeners) {
            this$0.lastStatus = record;
            for (BatteryChangeListener listener : this$0.listeners) {
                listener.onBatteryChanged(record);
            }
        }
    }
}
