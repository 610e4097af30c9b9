/*
 * Encrypts and decrypts strings with AES keys derived from a seed string in one of two ways, each
 * cached per seed. derivePbkdfKey runs PBKDF2 with HMAC-SHA1, 100 iterations and a hex salt read
 * lazily from an encrypted asset. deriveRandomKey draws a 128-bit key from a SHA1PRNG seeded with
 * the seed. decrypt uses either key, hex-decodes its input and calls decryptBytes. encryptToHex
 * always uses the PBKDF2 key and hex-encodes the result of encryptBytes. Bad padding and
 * key-derivation errors are rethrown unchecked through sneakyThrow, and most others are printed.
 */
package crypto;

import app.guard.SecurityHelper;

import android.util.Log;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesUtil {

    /** PBKDF2 密钥缓存 */
    public static final HashMap pbkdfKeyCache = new HashMap();

    /** 随机密钥缓存 */
    public static final HashMap keyCache = new HashMap();

    /** PBKDF2 salt （延迟加载） */
    public static String salt = null;

    /**
     * 解密：hexCipher -> 明文
     */
    public static String decrypt(String seed, String hexCipher, boolean usePbkdf) {
        byte[] plain = null;
        try {
            // Text from encryptToHex needs usePbkdf true, because that method always derives the
            // PBKDF2 key.
            byte[] key = usePbkdf ? derivePbkdfKey(seed) : deriveRandomKey(seed);
            byte[] data = SecurityHelper.hexToBytes(hexCipher);
            plain = decryptBytes(key, data);
        } catch (Exception e) {
            // BadPaddingException 向上抛出，其余只打印
            if (e instanceof BadPaddingException) {
                // A BadPaddingException, which a wrong key or corrupted data usually causes,
                // leaves this method even though no throws clause declares it, so callers must
                // catch it themselves.
                throw sneakyThrow(e);
            }
            e.printStackTrace();
        }

        if (plain != null) {
            return new String(plain);
        }
        return null;
    }

    /**
     * 用 key 解密二进制数据
     */
    public static byte[] decryptBytes(byte[] key, byte[] data) {
        try {
            SecretKeySpec sks = new SecretKeySpec(key, "AES");
            // Plain "AES" leaves mode and padding to the provider's default. encryptBytes uses the
            // same string, so the two match.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, sks);
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加密：明文 -> hexCipher
     */
    public static String encryptToHex(String seed, String clearText) {
        byte[] encrypted = null;
        try {
            byte[] key = derivePbkdfKey(seed);
            encrypted = encryptBytes(key, clearText.getBytes());

            // A null or empty result is only logged. An empty array goes on to give an empty hex
            // string, and null returns "" below.
            if (encrypted == null || encrypted.length == 0) {
                Log.e("AesEncryption", "encrypt completed, null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (encrypted == null) return "";

        // 转成 hex
        StringBuffer result = new StringBuffer(2 * encrypted.length);
        // Each byte becomes two upper-case hex digits, high nibble first. The 0x0f mask keeps
        // negative bytes in range: for -1, (b >> 4) & 0x0f is 15, which gives "FF".
        for (byte b : encrypted) {
            result.append("0123456789ABCDEF".charAt((b >> 4) & 0x0f))
                    .append("0123456789ABCDEF".charAt(b & 0x0f));
        }
        return result.toString();
    }

    /**
     * 用 key 加密二进制数据
     */
    public static byte[] encryptBytes(byte[] key, byte[] data) {
        byte[] encrypted = null;
        try {
            SecretKeySpec sks = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, sks);
            encrypted = cipher.doFinal(data);

            if (encrypted == null || encrypted.length == 0) {
                Log.e("AesEncryption", "do encrypt result is null");
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * 基于固定随机种子生成 AES-128 密钥
     */
    public static byte[] deriveRandomKey(String seed) {
        // A cached key is returned as the same array instance, so callers must not modify it.
        synchronized (keyCache) {
            if (keyCache.containsKey(seed)) {
                return (byte[]) keyCache.get(seed);
            }
        }

        byte[] seedBytes = seed.getBytes();
        KeyGenerator keygen;
        try {
            keygen = KeyGenerator.getInstance("AES");
            SecureRandom secureRandom;
            try {
                // The generator is seeded before keygen.init draws the 128-bit key from it. A
                // missing provider or algorithm is rethrown unchecked.
                secureRandom = SecureRandom.getInstance("SHA1PRNG", "Crypto");
                secureRandom.setSeed(seedBytes);
                keygen.init(128, secureRandom);

                byte[] keyBytes = keygen.generateKey().getEncoded();
                synchronized (keyCache) {
                    keyCache.put(seed, keyBytes);
                }
                return keyBytes;
            } catch (NoSuchProviderException e) {
                throw sneakyThrow(e);
            }
        } catch (NoSuchAlgorithmException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * PBKDF2 密钥派生（密码 + salt）
     */
    public static byte[] derivePbkdfKey(String password) {
        synchronized (pbkdfKeyCache) {
            if (pbkdfKeyCache.containsKey(password)) {
                return (byte[]) pbkdfKeyCache.get(password);
            }
        }

        // 延迟加载 salt
        if (salt == null) {
            salt = SecurityHelper.readEncryptedAsset("PelsaVio/salt");
        }

        System.currentTimeMillis();
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // A 256-bit length gives a 32-byte key, so the cipher runs AES-256 with this key.
            KeySpec spec = new PBEKeySpec(password.toCharArray(),
                    SecurityHelper.hexToBytes(salt),
                    100, 256);
            SecretKey key = factory.generateSecret(spec);

            byte[] rawKey = key.getEncoded();
            SecretKey secret = new SecretKeySpec(rawKey, "AES");
            rawKey = secret.getEncoded();

            synchronized (pbkdfKeyCache) {
                pbkdfKeyCache.put(password, rawKey);
            }
            return rawKey;

        } catch (NoSuchAlgorithmException e) {
            throw sneakyThrow(e);
        } catch (InvalidKeySpecException e) {
            throw sneakyThrow(e);
        }
    }

    /** 不声明地抛出受检异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception escape without a throws clause. The
        // RuntimeException return type lets callers write throw sneakyThrow(e), so the compiler
        // treats the branch as ended.
        throw (T) thrown;
    }
}
