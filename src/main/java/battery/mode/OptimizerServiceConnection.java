/*
 * Links the OptimizerService binding to BatteryModeManager. On connect, it stores the service
 * taken from the binder and registers every queued listener. On disconnect, it clears the
 * reference so the manager falls back to queuing and fresh records.
 */
package battery.mode;

import app.log.Logger2;
import battery.listener.BatteryChangeListener;
import optimizer.binder.OptimizerBinder;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Iterator;

public final class OptimizerServiceConnection implements ServiceConnection {

    public final BatteryModeManager owner;

    public OptimizerServiceConnection(BatteryModeManager manager) {
        this.owner = manager;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // A binder of any other type is ignored and optimizerService keeps its previous value.
            if (iBinder instanceof OptimizerBinder) {
                OptimizerBinder optimizerBinder = (OptimizerBinder) iBinder;
                this.owner.optimizerService = optimizerBinder.service;
                // Locks the same list that addBatteryChangeListener locks when queuing. Listeners
                // are registered in queue order, then the list is emptied so none is added twice.
                synchronized (this.owner.pendingListeners) {
                    Iterator<BatteryChangeListener> iterator = this.owner.pendingListeners.iterator();
                    while (iterator.hasNext()) {
                        this.owner.optimizerService.addBatteryChangeListener(iterator.next());
                    }
                    Logger2.debug("c", "ModeImp addBatteryChangeListener success after onServiceConnected");
                    this.owner.pendingListeners.clear();
                }
            }
        } catch (ClassCastException e) {
            Logger2.debug("c", "optimizer service ClassCastException");
        }
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        // After this, addBatteryChangeListener queues again until the next connect.
        this.owner.optimizerService = null;
    }
}
