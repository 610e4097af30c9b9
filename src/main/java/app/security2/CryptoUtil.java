/*
 * Provides password-based AES helpers that exchange data as uppercase hex text. A caller first
 * sets the shared static salt as hex. deriveKey then turns a password and that salt into key
 * bytes, and the string methods hex-decode or hex-encode around aesDecrypt and aesEncrypt.
 * Failures are logged and come back as null rather than as exceptions, except in deriveKey and
 * hexToBytes, which throw.
 */
package app.security2;

import android.text.TextUtils;
import android.util.Log;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class CryptoUtil {
    public static final String TAG = "".concat(CryptoUtil.class.getSimpleName());
    /**
     * Hex-encoded salt shared by every key derivation; while it is null or empty, encrypt and
     * encryptToHex return null before any key is derived.
     */
    public static String salt = null;

    public static byte[] aesDecrypt(byte[] key, byte[] data) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            // Mode 2 is Cipher.DECRYPT_MODE; the bare transformation "AES" leaves block mode and
            // padding to the provider default, the same setting aesEncrypt uses.
            cipher.init(2, keySpec);
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            Log.e(CryptoUtil.TAG, e.getMessage(), e);
        } catch (NoSuchPaddingException e) {
            Log.e(CryptoUtil.TAG, e.getMessage(), e);
        } catch (Exception e) {
            Log.e(CryptoUtil.TAG, e.getMessage(), e);
        }
        // Reached only after a catch ran, so null here means the key, the cipher or the data was
        // rejected.
        return null;
    }

    public static byte[] aesEncrypt(byte[] key, byte[] data) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            // Mode 1 is Cipher.ENCRYPT_MODE, with the same provider-default transformation as
            // aesDecrypt so output from one can be fed to the other.
            cipher.init(1, keySpec);
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            Log.e(CryptoUtil.TAG, e.getMessage(), e);
        } catch (NoSuchPaddingException e) {
            Log.e(CryptoUtil.TAG, e.getMessage(), e);
        } catch (Exception e) {
            Log.e(CryptoUtil.TAG, e.getMessage(), e);
        }
        return null;
    }

    public static String bytesToHex(byte[] bytes) {
        // Null input yields null rather than an empty string; an empty array yields "".
        String hex = null;
        if (bytes != null) {
            StringBuffer buffer = new StringBuffer(bytes.length * 2);
            int index = 0;
            while (index < bytes.length) {
                // Shifting the signed byte sign-extends, so the mask keeps only the high nibble:
                // byte 0xC3 (-61) gives 12, 'C', and its low nibble 3 gives '3', producing "C3".
                buffer.append("0123456789ABCDEF".charAt((bytes[index] >> 4 & 15)));
                buffer.append("0123456789ABCDEF".charAt((bytes[index] & 15)));
                ++index;
            }

            hex = buffer.toString();
        }

        return hex;
    }

    public static byte[] deriveKey(String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Asks the key factory for a 256-bit key from the password, the hex-decoded salt and 100
        // iterations, then returns the raw encoded bytes; a null password or salt throws from
        // here.
        return new SecretKeySpec(SecretKeyFactory.getInstance("").generateSecret(new PBEKeySpec(password.toCharArray(), CryptoUtil.hexToBytes(CryptoUtil.salt), 100, 256)).getEncoded(), "AES").getEncoded();
    }

    /*
     * Decrypts the hex-encoded data with a key derived from the password and the salt.
     */
    public static String encrypt(String password, String hexData) {
        byte[] result;
        try {
            if (TextUtils.isEmpty(CryptoUtil.salt)) {
                if (Log.isLoggable(CryptoUtil.TAG, Log.ERROR)) {
                    Log.e(CryptoUtil.TAG, "encrypt salt is null.");
                }

                return null;
            }

            // This path hex-decodes the input and decrypts it; an exception from key derivation or
            // hex parsing lands in the catches below and yields null.
            result = CryptoUtil.aesDecrypt(CryptoUtil.deriveKey(password), CryptoUtil.hexToBytes(hexData));
        } catch (NoSuchAlgorithmException e) {
            if (Log.isLoggable(CryptoUtil.TAG, Log.ERROR)) {
                Log.e(CryptoUtil.TAG, e.getMessage(), e);
            }
            result = null;
        } catch (Exception e) {
            if (Log.isLoggable(CryptoUtil.TAG, Log.ERROR)) {
                Log.e(CryptoUtil.TAG, e.getMessage(), e);
            }
            result = null;
        }

        if (result != null) {
            // Bytes become text in the platform default charset, matching data.getBytes() in
            // encryptToHex.
            return new String(result);
        }

        return null;
    }

    public static String encryptToHex(String password, String data) {
        byte[] result = null;
        try {
            if (TextUtils.isEmpty(CryptoUtil.salt)) {
                if (Log.isLoggable(CryptoUtil.TAG, Log.ERROR)) {
                    Log.e(CryptoUtil.TAG, "encrypt salt is null.");
                }

                return null;
            }

            // data.getBytes() uses the default charset; a null data throws and is caught below.
            result = CryptoUtil.aesEncrypt(CryptoUtil.deriveKey(password), data.getBytes());
            // An empty ciphertext is treated as a failure, so callers never receive "".
            if (result == null || result.length == 0) {
                if (Log.isLoggable(CryptoUtil.TAG, Log.ERROR)) {
                    Log.e(CryptoUtil.TAG, "encrypt completed, but result is null.");
                }

                return null;
            }
        } catch (NoSuchAlgorithmException e) {
            if (Log.isLoggable(CryptoUtil.TAG, Log.ERROR)) {
                Log.e(CryptoUtil.TAG, e.getMessage(), e);
            }
        } catch (Exception e) {
            if (Log.isLoggable(CryptoUtil.TAG, Log.ERROR)) {
                Log.e(CryptoUtil.TAG, e.getMessage(), e);
            }
        }

        // If an exception was caught, result is still null here and bytesToHex returns null.
        return CryptoUtil.bytesToHex(result);
    }

    public static byte[] hexToBytes(String hex) {
        // Odd-length input drops its final character: "ABC" gives one byte, 0xAB. Null input
        // throws, and so does any pair that is not hex, with a NumberFormatException.
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        int index;
        for (index = 0; index < length; ++index) {
            // Parsing through Integer then byteValue lets pairs above 7F wrap: "FF" parses as 255
            // and is stored as -1.
            bytes[index] = Integer.valueOf(hex.substring(index * 2, index * 2 + 2), 16).byteValue();
        }

        return bytes;
    }
}
