package app.lockscreen.listeners;

import java.util.ArrayList;

/**
 * LockRegistry
 *
 * Holds two shared static lists.
 */
public abstract class LockRegistry {

    public static final ArrayList pendingActions = new ArrayList();
    public static final ArrayList observers = new ArrayList();

}
