/*
 * Turns a stream of incoming buffers into discrete reads that callers queue in advance with
 * expectBytes. On each data callback from the SslEngineInput, the new bytes go into an internal
 * accumulator. Queued reads are then served in FIFO order while enough bytes are buffered, and
 * each result goes to that read's callback. A second read kind collects bytes up to a zero
 * terminator. Once the queue is empty, the leftover bytes are passed back to the caller's
 * listener.
 */
package app.net.frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

import app.buffer.ByteBufferQueue;
import app.callback2.ResultCallback;

public final class FrameDecoder implements app.callback2.ResultCallback {

    /**
     * FIFO of PendingRead entries; each loop pass looks only at the head.
     */
    public final LinkedList pending;
    public final ByteOrder byteOrder;
    public final AccountClickListener buffer;

    static {
        new Hashtable<>();
    }

    /**
     * Registers itself as the emitter's data callback, so data reaches onResult as soon as
     * construction ends.
     */
    public FrameDecoder(SslEngineInput emitter) {
        this.pending = new LinkedList();
        new ArrayList<>();
        this.byteOrder = ByteOrder.BIG_ENDIAN;
        this.buffer = new AccountClickListener();
        emitter.setDataCallback(this);
    }

    /**
     * Queues a type-0 fixed-length read; a length of 0 or less throws and queues nothing.
     */
    public final void expectBytes(int i, app.net.frame.ResultCallback responseCallback) {
        PendingRead pendingRead = new PendingRead(i, 0);
        if (i <= 0) {
            throw new IllegalArgumentException("length should be > 0");
        }
        pendingRead.callback = responseCallback;
        this.pending.add(pendingRead);
    }

    @Override
    public final void onResult(SslEngineInput result, AccountClickListener accountClickListener) {
        accountClickListener.get(this.buffer);
        // Stops when the head needs more than is buffered: if the head wants 4 bytes and 3 are
        // buffered, it waits for the next callback.
        while (pending.size() > 0 && buffer.remaining >= ((PendingRead) this.pending.peek()).length) {
            this.buffer.order = this.byteOrder;
            PendingRead pendingRead = (PendingRead) this.pending.poll();

            switch (pendingRead.type) {
                case 0:
                    // fixed-length read into a byte array
                    int _off = 0;
                    int _len = pendingRead.length;
                    byte[] bytes = new byte[_len];
                    if (buffer.remaining < _len) {
                        throw new IllegalArgumentException("length");
                    }
                    // Copies across buffer boundaries: for 4 bytes from buffers of 3 and 5, the
                    // first pass takes 3 and drops the emptied buffer, and the second takes 1,
                    // leaving 4.
                    for (; _len > 0; ) {
                        ByteBufferQueue buffers = buffer.buffers;
                        ByteBuffer byteBuffer = (ByteBuffer) buffers.peek();
                        int min = Math.min(byteBuffer.remaining(), _len);
                        byteBuffer.get(bytes, _off, min);
                        _len -= min;
                        _off += min;
                        if (byteBuffer.remaining() == 0) {
                            buffers.removeFirst();
                            AccountClickListener.reclaim(byteBuffer);
                        }
                    }
                    // The copy loop reads the ByteBuffers directly, so the remaining count is
                    // adjusted here afterwards.
                    buffer.remaining -= pendingRead.length;
                    ((app.net.frame.ResultCallback) pendingRead.callback).onResult(bytes);
                    pendingRead = null;
                    break;
                default:
                    // read up to the next zero byte, which is consumed
                    AccountClickListener frame = new AccountClickListener();
                    boolean found = true;
                    while (buffer.buffers.size() > 0) {
                        ByteBuffer byteBuffer = buffer.remove();
                        // mark and reset leave the position unchanged, so the scanned bytes can
                        // still be moved afterwards.
                        byteBuffer.mark();
                        int _size = 0;
                        while (byteBuffer.remaining() > 0) {
                            // _size counts the bytes before the zero: a buffer holding 5,7,0,9
                            // gives _size 2.
                            found = byteBuffer.get() == (byte) 0;
                            if (found) {
                                break;
                            }
                            _size++;
                        }
                        byteBuffer.reset();
                        if (found) {
                            // Puts the buffer back in front, moves the _size bytes into frame,
                            // then reads and discards the zero and decrements remaining by one.
                            buffer.addFirst(byteBuffer);
                            buffer.get(frame, _size);
                            buffer.getByteBuffer(1).get();
                            buffer.remaining--;
                            break;
                        } else {
                            frame.add(byteBuffer);
                        }
                    }
                    ((ResultCallback) pendingRead.callback).onResult(result, frame);
                    // With no zero found, the callback still gets the partial frame, and the read
                    // is put back at the head to continue with later data.
                    if (found) {
                        pendingRead = null;
                    }
                    break;
            }

            if (pendingRead != null) {
                this.pending.addFirst(pendingRead);
            }
        }

        // Leftover bytes are passed back only when no read is pending.
        if (pending.size() == 0) {
            this.buffer.get(accountClickListener);
        }
    }
}
