/*
 * Decrypts strings with AES in two formats. decryptCbc takes hex ciphertext and decrypts it with
 * CBC and PKCS5 padding, using the iv table and a key that is hex-decoded once from an encrypted
 * asset. decryptEcb takes Base64 text and uses the bytes of defaultKey in ECB mode. Both build the
 * plaintext String with the platform charset and return null after printing any exception.
 */
package crypto;

import app.dispatch4.CryptoConfig;
import app.guard.SecurityHelper;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 通用 AES 解密器（AES/CBC/PKCS5Padding 与 AES/ECB/PKCS5Padding）
 */
public abstract class AesDecryptor {

    public static byte[] cachedKey = null;
    public static final String defaultKey = CryptoConfig.sessionKeyD;

    public static final byte[] iv = {
            0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08,
            0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10
    };

    /**
     * 解密 CBC HexString 格式的密文
     */
    public static String decryptCbc(String encryptedHexStr) {

        try {
            byte[] encrypted = null;

            // The lock makes the key load happen once. Later callers read the cached bytes.
            synchronized (AesDecryptor.class) {
                if (cachedKey == null) {
                    cachedKey = SecurityHelper.hexToBytes(SecurityHelper.readEncryptedAsset("PelsaVio/marskey"));
                }
            }

            byte[] bytesKey = cachedKey;

            byte[] rawBytes = SecurityHelper.hexToBytes(encryptedHexStr);

            try {
                SecretKeySpec skeySpec = new SecretKeySpec(bytesKey, "AES");

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));

                encrypted = cipher.doFinal(rawBytes);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // If doFinal failed, encrypted is still null, so this constructor throws and the outer
            // handler returns null.
            return new String(encrypted);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 解密 ECB + Base64 格式
     */
    public static String decryptEcb(String base64Cipher) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            // The key is defaultKey's bytes in the default charset. If their length is not a valid
            // AES key size, init throws and null is returned.
            cipher.init(
                    Cipher.DECRYPT_MODE,
                    new SecretKeySpec(AesDecryptor.defaultKey.getBytes(), "AES")
            );
            byte[] decryptData = Base64.decode(base64Cipher, Base64.NO_PADDING | Base64.NO_WRAP);
            return new String(cipher.doFinal(decryptData));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
