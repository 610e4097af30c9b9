/*
 * Forwards every write to a RandomAccessSink while counting the bytes passed, and reports a
 * position for PositionTracking callers. getPosition uses the sink file's pointer when
 * StringUtils2.isOpen holds for the sink, and the local count otherwise. getAvailable reports the
 * sink's available value only when the sink is open with a length other than -1, and 0 otherwise.
 */
package app.zip;

import strings.StringUtils2;

import java.io.IOException;
import java.io.OutputStream;

public final class CountingRandomOutputStream extends OutputStream implements PositionTracking {
    public RandomAccessSink delegate;
    public long position;

    @Override // java.io.Closeable, java.io.OutputStream, java.lang.AutoCloseable
    public final void close() throws IOException {
        this.delegate.close();
    }

    @Override // app.zip.PositionTracking
    public final long getPosition() throws IOException {
        RandomAccessSink sink = this.delegate;
        return StringUtils2.isOpen(sink) ? sink.file.getFilePointer() : this.position;
    }

    @Override // app.zip.PositionTracking
    public final int getAvailable() {
        return isSized() ? this.delegate.available : 0;
    }

    public final boolean isSized() {
        RandomAccessSink sink = this.delegate;
        return StringUtils2.isOpen(sink) && sink.length != -1L;
    }

    @Override // java.io.OutputStream
    public final void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override // java.io.OutputStream
    public final void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override // java.io.OutputStream
    public final void write(byte[] b, int off, int len) throws IOException {
        this.delegate.write(b, off, len);
        // The count is updated after the delegate write, so a write that throws leaves position
        // unchanged.
        this.position += len;
    }
}
