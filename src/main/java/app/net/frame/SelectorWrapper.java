/*
 * Holds a selector together with a started flag and a wakeup semaphore; closing this object closes
 * the selector.
 */
package app.net.frame;

import java.io.Closeable;
import java.io.IOException;
import java.nio.channels.spi.AbstractSelector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SelectorWrapper implements Closeable {
    public final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Starts with zero permits, so the first acquire blocks until a release.
     */
    public final Semaphore wakeupSignal = new Semaphore(0);
    public final AbstractSelector selector;

    public SelectorWrapper(AbstractSelector selector) {
        this.selector = selector;
    }

    @Override
    public final void close() throws IOException {
        selector.close();
    }
}
