/*
 * Base stream that encrypts entry data with a CipherStream and writes it to a
 * ZipEntryOutputStream. The constructor stores the sink before calling createCipher, so a subclass
 * can write header bytes to the sink from there. The subclass's own constructor has not yet
 * assigned its fields at that point. finish marks the sink closed, and close does not close the
 * sink.
 */
package app.zip;

import zip.crypto.CipherStream;
import zip.model.ZipParameters;

import java.io.IOException;
import java.io.OutputStream;

public abstract class EncryptingOutputStream extends OutputStream {
    public final CipherStream cipher;
    public final ZipEntryOutputStream sink;

    public EncryptingOutputStream(ZipEntryOutputStream zipEntryOutputStream, ZipParameters zipParameters, char[] password) throws IOException {
        this.sink = zipEntryOutputStream;
        this.cipher = createCipher(zipParameters, password);
    }

    public abstract CipherStream createCipher(ZipParameters zipParameters, char[] password) throws IOException;

    @Override // java.io.OutputStream, java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        this.sink.getClass();
    }

    public void finish() throws IOException {
        // After this, any further write to the sink throws IllegalStateException.
        this.sink.closed = true;
    }

    @Override // java.io.OutputStream
    public void write(int b) throws IOException {
        this.sink.write(b);
    }

    @Override // java.io.OutputStream
    public void write(byte[] b) throws IOException {
        this.sink.write(b);
    }

    @Override // java.io.OutputStream
    public void write(byte[] b, int off, int len) throws IOException {
        this.cipher.encrypt(off, len, b);
        this.sink.write(b, off, len);
    }
}
