/*
 * Channel handler that sends session, readiness, name and close calls to an upstream
 * SslEngineInput, and registers itself as that upstream's data callback. Incoming data goes to
 * WebSecurityUtils.processData, and bytesInFlight tracks how much was consumed. Afterwards, an
 * attached session's loader is notified if its owner thread is still alive.
 */
package app.net.frame;

import app.callback2.ResultCallback;
import app.certificate.CertCheckCallback;
import app.dispatch2.InstanceIdStore;
import app.util3.WebSecurityUtils;
import image.loader.ContextAwareLoader;

public class RelayHandler extends ChannelHandlerAdapter implements ResultCallback {

    public SslEngineInput upstream;

    @Override
    public SessionHandle getSession() {
        return upstream.getSession();
    }

    @Override
    public boolean isReady() {
        return upstream.isReady();
    }

    @Override
    public void close() {
        closed = true;
        if (upstream != null)
            upstream.close();
    }

    /**
     * Detaches the data callback from the previous upstream first, so the old input no longer
     * reaches this handler.
     */
    public void setUpstream(SslEngineInput upstream) {
        if (this.upstream != null)
            this.upstream.setDataCallback(null);
        this.upstream = upstream;
        this.upstream.setDataCallback(this);
        this.upstream.setEndCallback(new InstanceIdStore(this));
    }

    @Override
    public String getName() {
        if (upstream == null)
            return null;
        return upstream.getName();
    }

    public int bytesInFlight = 0;
    public CertCheckCallback session;
    public boolean closed;

    @Override
    public void onResult(SslEngineInput clientChannel, AccountClickListener clientData) {
        // After close, incoming data is recycled and dropped without processing.
        if (closed) {
            clientData.recycle();
            return;
        }

        if (clientData != null)
            bytesInFlight += clientData.remaining;

        WebSecurityUtils.processData(this, clientData);
        // If processData leaves 30 of 100 incoming bytes, the counter grows by 70.
        bytesInFlight -= clientData.remaining;

        CertCheckCallback s = session;
        if (s != null) {
            final ContextAwareLoader resp = (ContextAwareLoader) s.target;
            if (resp.owner.thread.isAlive()) {
                resp.notifyData(true);
                return;
            }
        }
    }
}
