package app.dispatch4;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

import kotlin.jvm.functions.Function0;

/**
 * Supplies CryptoConfig's lazy cipher: AES in CBC mode with PKCS5 padding, as the app's AES
 * decryption uses.
 */
public final class CipherInitializer implements Function0<Cipher> {
    public static final CipherInitializer instance = new CipherInitializer();

    @Override
    public Cipher invoke() {
        try {
            return Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
