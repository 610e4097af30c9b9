package app.zip;

/**
 * Adds no behaviour to CompressedOutputStream beyond its constructor.
 */
public final class StoredOutputStream extends CompressedOutputStream {
    public StoredOutputStream(EncryptingOutputStream encryptingOutputStream) {
        super(encryptingOutputStream);
    }
}
