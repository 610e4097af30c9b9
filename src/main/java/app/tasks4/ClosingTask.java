/*
 * ResultFuture whose release override closes the RelayHandler given at construction, tying the
 * handler's lifetime to the future.
 */
package app.tasks4;

import future.ResultFuture;
import app.net.frame.RelayHandler;

public final class ClosingTask extends ResultFuture {
    public final RelayHandler resource;

    public ClosingTask(RelayHandler relayHandler) {
        super();
        this.resource = relayHandler;
    }

    @Override
    public void release() {
        this.resource.close();
    }
}
