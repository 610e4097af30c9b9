/*
 * Compresses entry data with a java.util.zip.Deflater and hands the compressed bytes, through
 * outputBuffer, to the parent CompressedOutputStream. Each write feeds its input to the deflater
 * and keeps draining output until the deflater needs more input. finish signals the end of input,
 * drains until the deflater reports finished, releases it with end and then lets the parent
 * finish.
 */
package app.zip;

import java.io.IOException;
import java.util.zip.Deflater;

public final class DeflatingOutputStream extends CompressedOutputStream {
    public byte[] outputBuffer;
    public Deflater deflater;

    public DeflatingOutputStream(EncryptingOutputStream encryptingOutputStream) {
        super(encryptingOutputStream);
    }

    @Override // app.zip.CompressedOutputStream
    public final void finish() throws IOException {
        Deflater deflater = this.deflater;
        if (!deflater.finished()) {
            deflater.finish();
            while (!deflater.finished()) {
                Deflater current = this.deflater;
                byte[] buf = this.outputBuffer;
                int deflated = current.deflate(buf, 0, buf.length);
                if (deflated > 0) {
                    super.write(buf, 0, deflated);
                }
            }
        }
        // end runs even when the deflater had already finished, and the deflater cannot be used
        // afterwards, so no write may follow finish.
        deflater.end();
        super.finish();
    }

    @Override // app.zip.CompressedOutputStream, java.io.OutputStream
    public final void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override // app.zip.CompressedOutputStream, java.io.OutputStream
    public final void write(byte[] buf) throws IOException {
        write(buf, 0, buf.length);
    }

    @Override // app.zip.CompressedOutputStream, java.io.OutputStream
    public final void write(byte[] b, int off, int len) throws IOException {
        Deflater deflater = this.deflater;
        deflater.setInput(b, off, len);
        // Loops until the deflater has taken all of b, passing on whatever output each deflate
        // call produces.
        while (!deflater.needsInput()) {
            Deflater current = this.deflater;
            byte[] buf = this.outputBuffer;
            int deflated = current.deflate(buf, 0, buf.length);
            if (deflated > 0) {
                super.write(buf, 0, deflated);
            }
        }
    }
}
