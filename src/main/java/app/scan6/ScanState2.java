/*
 * Process-wide scan flags: running starts false and enabled starts true.
 */
package app.scan6;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ScanState2 {
    public static final AtomicBoolean running = new AtomicBoolean(false);
    public static boolean enabled = true;
}
