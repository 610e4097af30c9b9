package app.media;

import java.io.IOException;
import java.io.InputStream;

/** Byte helpers of the zip code: password bytes and a read that fills the requested length. */
public final class ByteUtils {

    private ByteUtils() {
    }

    /** One byte per char (the low 8 bits), as the zip password key expects. */
    public static byte[] toBytes(char[] chars) {
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        return bytes;
    }

    /**
     * Reads until length bytes are in buffer at offset or the stream ends; returns the count read,
     * or -1 when the stream was already at its end.
     */
    public static int read(InputStream input, byte[] buffer, int offset, int length) throws IOException {
        int total = 0;
        while (total < length) {
            int n = input.read(buffer, offset + total, length - total);
            if (n == -1) {
                return total == 0 ? -1 : total;
            }
            total += n;
        }
        return total;
    }
}
