/*
 * One queued read: its kind (0 for fixed length), its byte count, and the callback to notify.
 */
package app.net.frame;

public final class PendingRead {
    public final int type;
    public final int length;
    public Object callback;

    public PendingRead(int length, int type) {
        this.type = type;
        this.length = length;
    }
}
