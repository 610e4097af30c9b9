/*
 * Holds one static AtomicBoolean, running, starting false, that threads read and change
 * atomically.
 */
package app.shared;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SharedFlags {
    public static final AtomicBoolean running = new AtomicBoolean(false);
}
