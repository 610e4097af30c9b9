/*
 * Base for a task bound to a context, a target object and a kind. execute calls report and then
 * apply, for every kind. In this class getLevel returns the level field, isReady returns true and
 * getTimeout returns 1000 for every kind; subclasses override the last two. level starts at 0
 * until apply sets it.
 */
package app.connectivity;

import android.content.Context;

public abstract class ConnectivityTask {

    public final Context context;
    public final Object target;

    public final int kind;
    public float level = 0;

    public ConnectivityTask(Context context, Object target, int type) {
        this.kind = type;
        this.context = context;
        this.target = target;
    }

    public final float getLevel() {
        switch (kind) {
            case 0:
            default:
                return level;
        }
    }
    public abstract void apply();
    public abstract void report();

    /**
     * report runs before apply, so it sees the state from before apply changes it.
     */
    public final void execute() {
        switch (kind) {
            default:
                report();
                apply();
                break;
        }
    }

    public boolean isReady() {
        switch (kind) {
            case 0:
            default:
                return true;
        }
    }

    public int getTimeout() {
        switch (kind) {
            case 0:
            default:
                return 1000;
        }
    }
}
