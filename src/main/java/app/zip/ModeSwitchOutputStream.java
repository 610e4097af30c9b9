/*
 * Encrypting stream whose cipher and single-argument writes depend on a mode fixed at
 * construction. Mode 0 uses a DefaultAppHandler built with 7 as its cipher. Any other mode builds
 * an AesCipherFactory from the password and a check value, then writes that factory's header to
 * the sink first. In mode 1, write(int) and write(byte[]) go through the three-argument write,
 * which applies the cipher. In every other mode they use the parent's versions.
 */
package app.zip;

import zip.crypto.CipherStream;
import zip.model.ZipParameters;
import app.alert.handler.DefaultAppHandler;
import app.media.ByteUtils;
import app.util.callbacks.AesCipherFactory;

import java.io.IOException;

public final class ModeSwitchOutputStream extends EncryptingOutputStream {
    public final int mode;

    public ModeSwitchOutputStream(ZipEntryOutputStream zipEntryOutputStream, ZipParameters zipParameters, char[] password, int type) throws IOException {
        // Set before the super constructor, which calls createCipher
        mode = type;
        super(zipEntryOutputStream, zipParameters, password);
    }

    @Override // app.zip.EncryptingOutputStream
    public final CipherStream createCipher(ZipParameters parameters, char[] password) throws IOException {
        int i = this.mode;
        ZipEntryOutputStream zipEntryOutputStream = this.sink;
        switch (i) {
            case 0:
                return new DefaultAppHandler(7);
            default:
                // With DOS time in use, the check value is the low 16 bits from ByteUtils.toShort
                // moved into the upper half, so 0x1234 gives 0x12340000. Otherwise the entry CRC
                // is used.
                long crc = parameters.useDosTime ? (ByteUtils.toShort(parameters.lastModifiedTime) & 0xffffL) << 16 : parameters.crc;
                AesCipherFactory aesCipherFactory = new AesCipherFactory(password, crc);
                zipEntryOutputStream.write((byte[]) aesCipherFactory.header);
                return aesCipherFactory;
        }
    }

    @Override // app.zip.EncryptingOutputStream, java.io.OutputStream
    public void write(int b) throws IOException {
        switch (this.mode) {
            case 1:
                super.write(new byte[]{(byte) b}, 0, 1);
                break;
            default:
                super.write(b);
                break;
        }
    }

    @Override // app.zip.EncryptingOutputStream, java.io.OutputStream
    public void write(byte[] buf) throws IOException {
        switch (this.mode) {
            case 1:
                super.write(buf, 0, buf.length);
                break;
            default:
                super.write(buf);
                break;
        }
    }
}
