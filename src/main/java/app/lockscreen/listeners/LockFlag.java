/*
 * Immutable holder for a single boolean, fixed at construction.
 */
package app.lockscreen.listeners;

/**
 * LockFlag
 *
 * Simple boolean wrapper.
 */
public final class LockFlag {

    public final boolean enabled;

    public LockFlag(boolean enabled) {
        this.enabled = enabled;
    }

}
