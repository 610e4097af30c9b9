/*
 * Immutable record of one optimization run: the memory freed, the battery figure read from
 * preferences, and whether the run came from a shortcut.
 */
package app.debug;

public final class ProcessResult {
    public final long freedMemory;
    public final long batteryGained;
    public final boolean completed;

    public ProcessResult(long freedMem, long batteryMins, boolean isShortcutUpdate) {
        this.freedMemory = freedMem;
        this.batteryGained = batteryMins;
        this.completed = isShortcutUpdate;
    }
}
