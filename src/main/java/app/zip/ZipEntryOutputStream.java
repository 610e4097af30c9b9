/*
 * Innermost entry stream: each write goes to out and adds its length to bytesWritten. Once closed
 * is set, for example by EncryptingOutputStream.finish, every write throws IllegalStateException.
 */
package app.zip;

import java.io.IOException;
import java.io.OutputStream;

public final class ZipEntryOutputStream extends OutputStream {
    public long bytesWritten = 0;
    public OutputStream out;
    public boolean closed;

    /**
     * Does nothing, so out is left open and closed is not set.
     */
    @Override // java.io.Closeable, java.io.OutputStream, java.lang.AutoCloseable
    public final void close() {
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
        if (this.closed) {
            throw new IllegalStateException("ZipEntryOutputStream is closed");
        }
        // bytesWritten grows only after out accepts the bytes.
        this.out.write(b, off, len);
        this.bytesWritten += len;
    }
}
