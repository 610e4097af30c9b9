package battery.listener;

import app.battery.estimate.BatteryRecord;

/**
 * Battery status listener that OptimizerService replays the last status to and then calls on each
 * change. It keeps the latest record and hands it to its owner when the owner is a Callback; kind
 * tells the owners apart (0 the main screen's handler, 1 the optimizer screen).
 */
public final class BatteryChangeListener {
    /** An owner that wants each battery status. */
    public interface Callback {
        void onBatteryChanged(BatteryRecord record);
    }

    public final Object owner;
    public final int kind;
    private volatile BatteryRecord lastRecord;

    public BatteryChangeListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public void onBatteryChanged(BatteryRecord record) {
        lastRecord = record;
        if (owner instanceof Callback) {
            ((Callback) owner).onBatteryChanged(record);
        }
    }

    /** The last status received, or null before the first one. */
    public BatteryRecord getLastRecord() {
        return lastRecord;
    }

    @Override
    public String toString() {
        return "BatteryChangeListener(kind=" + kind + ", owner=" + owner.getClass().getSimpleName() + ")";
    }
}
