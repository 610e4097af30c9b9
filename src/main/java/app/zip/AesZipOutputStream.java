/*
 * Encrypts a zip entry with AES and passes data to the parent encrypting stream in whole 16-byte
 * blocks. createCipher runs from the parent constructor and writes the salt and password verifier
 * straight to the sink, ahead of any entry data. write holds any partial block in buffer. finish
 * flushes that remainder, then appends the first 10 bytes of the MAC before the parent marks the
 * sink closed.
 */
package app.zip;

import zip.crypto.AesCipherParams;
import zip.crypto.CipherStream;
import zip.model.ZipParameters;

import java.io.IOException;

import javax.crypto.Mac;

public final class AesZipOutputStream extends EncryptingOutputStream {
    public byte[] buffer;
    public int bufferedCount;

    public AesZipOutputStream(ZipEntryOutputStream zipEntryOutputStream, ZipParameters zipParameters, char[] password) throws IOException {
        super(zipEntryOutputStream, zipParameters, password);
    }

    @Override // app.zip.EncryptingOutputStream
    public final CipherStream createCipher(ZipParameters parameters, char[] password) throws IOException {
        AesCipherParams aesCipherParams = new AesCipherParams(password, parameters.keyStrength);
        this.sink.write(aesCipherParams.salt);
        this.sink.write(aesCipherParams.passwordVerifier);
        return aesCipherParams;
    }

    @Override // app.zip.EncryptingOutputStream
    public final void finish() throws IOException {
        int pending = this.bufferedCount;
        if (pending != 0) {
            // The final partial block is passed on here, because write keeps any bytes short of a
            // full block.
            super.write(this.buffer, 0, pending);
            this.bufferedCount = 0;
        }
        // The entry ends with the first 10 bytes of the MAC
        byte[] macBytes = ((Mac) ((AesCipherParams) this.cipher).auth.mac).doFinal();
        byte[] authCode = new byte[10];
        System.arraycopy(macBytes, 0, authCode, 0, 10);
        this.sink.write(authCode);
        super.finish();
    }

    @Override // app.zip.EncryptingOutputStream, java.io.OutputStream
    public final void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override // app.zip.EncryptingOutputStream, java.io.OutputStream
    public final void write(byte[] buf) throws IOException {
        write(buf, 0, buf.length);
    }

    // Data is passed on in whole 16-byte blocks; the remainder waits in the buffer
    @Override // app.zip.EncryptingOutputStream, java.io.OutputStream
    public final void write(byte[] b, int off, int len) throws IOException {
        int pending = this.bufferedCount;
        byte[] buf = this.buffer;
        // Example with 5 bytes pending and len 40: the first 11 bytes complete the buffered block,
        // which is sent. Of the remaining 29 bytes, the last 13 become the new pending bytes, and
        // the 16 in between are sent straight from b starting at index 11.
        if (len >= 16 - pending) {
            System.arraycopy(b, off, buf, pending, 16 - pending);
            super.write(buf, 0, buf.length);
            // bufferedCount still holds the old pending count here, so this matches the 16 -
            // pending bytes copied above.
            int consumed = 16 - this.bufferedCount;
            int remaining = len - consumed;
            this.bufferedCount = 0;
            if (remaining != 0) {
                int tail = remaining % 16;
                if (tail != 0) {
                    System.arraycopy(b, remaining + consumed - tail, buf, 0, tail);
                    this.bufferedCount = tail;
                    remaining -= tail;
                }
            }
            super.write(b, consumed, remaining);
            return;
        }
        System.arraycopy(b, off, buf, pending, len);
        this.bufferedCount += len;
    }
}
