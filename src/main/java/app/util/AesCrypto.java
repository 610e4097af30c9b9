/*
 * Encrypts and decrypts strings with AES in CBC mode, padding by hand and carrying ciphertext as
 * Base64. Both the key and the IV come from TmEncrypt.decryptStr: the key text's UTF-8 bytes
 * become the AES key, and the IV text is hex-decoded by hexToBytes. decrypt uses two built-in
 * encrypted constants, while encrypt takes its encrypted key and IV from the caller. So encrypt's
 * output decrypts only when the caller's pair yields the same key and IV as decrypt's constants.
 * AppLog.isJvm picks between java.util.Base64 and android.util.Base64, and failures inside the try
 * blocks are logged and returned as null.
 */
package app.util;

import app.log.AppLog;
import app.text2.EnumMappers;

import com.pelsavio.tmmssuite.encrypt.TmEncrypt;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto {
    /**
     * Shared instance built in the static block, with tag set to the simple class name and used as
     * the log tag for failures.
     */
    public static final AesCrypto INSTANCE;
    public String tag;

    static {
        AesCrypto aesCrypto = new AesCrypto();
        aesCrypto.tag = AesCrypto.class.getSimpleName();
        INSTANCE = aesCrypto;
    }

    /**
     * Turns a hex string into bytes, two digits per byte with the first digit as the high nibble;
     * for example "0AFF" gives 0x0A, 0xFF. Even-length input returns through the early check once
     * every pair is read, and empty input yields an empty array.
     */
    public static byte[] hexToBytes(String str) {
        String lowerCase = str.toLowerCase();
        byte[] bArr = new byte[lowerCase.length() >> 1];
        int i = 0;
        for (int i2 = 0; i2 < lowerCase.length(); i2++) {
            if (i > lowerCase.length() - 1) {
                return bArr;
            }
            int digit = Character.digit(lowerCase.charAt(i), 16) & 255;
            i++;
            // Character.digit gives 0-15 here; shifting the first digit left by 4 and OR-ing in
            // the second digit forms the byte.
            bArr[i2] = (byte) ((Character.digit(lowerCase.charAt(i), 16) & 255) | ((byte) (digit << 4)));
            i++;
        }
        System.out.println(bArr.length);
        return bArr;
    }

    public final String decrypt(String str) {
        byte[] decode;
        try {
            // Its UTF-8 bytes become the AES key, so the decrypted text must be 16, 24 or 32 bytes
            // long.
            String strDecryptStr = TmEncrypt.decryptStr("!CRYPT!523063D171DA64D2A3AD00E3B4675EEF8F710BFD40219F2759969E112DE8357979B5827E67F4B16CF104C66213B");
            // Hex text for the IV; CBC needs 16 bytes, which means 32 hex digits.
            String strDecryptStr2 = TmEncrypt.decryptStr("!CRYPT!523D5698279B5B4FAEB3D77C83F96A8BA3FEE3A88227AA69B79D1E055D253DD1A29F82B7B85F1F2A2E64D6E7A6E");
            if (AppLog.isJvm()) {
                decode = Base64.getDecoder().decode(str);
            } else {
                decode = android.util.Base64.decode(str, 0);
            }
            byte[] bytes = hexToBytes(strDecryptStr2);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // Mode 2 is Cipher.DECRYPT_MODE. With NoPadding the decoded input must be a multiple
            // of 16 bytes, or doFinal throws and the method returns null.
            cipher.init(2, new SecretKeySpec(strDecryptStr.getBytes("utf-8"), "AES"), new IvParameterSpec(bytes));
            // The bytes decode with the platform charset. trim() strips the pad characters that
            // encrypt added, all with codes 1-16, along with any other trailing characters up to
            // space.
            return new String(cipher.doFinal(decode)).trim();
        } catch (Exception e) {
            AppLog.info(this.tag, e.getMessage());
            return null;
        }
    }

    public final String encrypt(String str, String strChunk, String strChunk2) {
        // These calls run outside the try, so a failure here propagates instead of returning null.
        String strDecryptStr = TmEncrypt.decryptStr(strChunk);
        String strDecryptStr2 = TmEncrypt.decryptStr(strChunk2);
        try {
            int textLength = str.length();
            try {
                byte[] utf8Bytes = str.getBytes("UTF-8");
                System.out.println(utf8Bytes.length);
                // Padding counts UTF-8 bytes, so "é" counts as 2, not 1.
                textLength = utf8Bytes.length;
            } catch (UnsupportedEncodingException e) {
                // falls back to the character count
            }
            // Pad to a 16-byte multiple, each pad char holding the pad length
            int padCount = 16 - textLength % 16;
            // padCount is always 1-16. For example, 20 bytes get 12 characters of code 12, and
            // exactly 32 bytes get a full extra block of 16 characters of code 16.
            String padding = "";
            for (int j = 0; j < padCount; j++) {
                padding = new StringBuilder(padding).append((char) padCount).toString();
            }
            String padded = str + padding;
            byte[] bytes = hexToBytes(strDecryptStr2);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = cipher.getBlockSize();
            // Uses the platform charset; in UTF-8 the pad characters are single bytes.
            byte[] bytes2 = padded.getBytes();
            int length = bytes2.length;
            int i = length % blockSize;
            // Zero-fills up to the next block multiple only when the byte count is not one
            // already; for example 33 becomes 48.
            byte[] bArr = new byte[i == 0 ? length : (blockSize - i) + length];
            System.arraycopy(bytes2, 0, bArr, 0, bytes2.length);
            // Mode 1 is Cipher.ENCRYPT_MODE, with the same key and IV derivation as decrypt.
            cipher.init(1, new SecretKeySpec(strDecryptStr.getBytes("utf-8"), "AES"), new IvParameterSpec(bytes));
            byte[] bArrDoFinal = cipher.doFinal(bArr);
            new String(bArrDoFinal, "UTF-8");
            if (AppLog.isJvm()) {
                return Base64.getEncoder().encodeToString(bArrDoFinal);
            }
            // Android's DEFAULT flag (0) breaks the output into lines with newline characters,
            // unlike the basic java.util.Base64 encoder.
            return android.util.Base64.encodeToString(bArrDoFinal, 0);
        } catch (Exception e) {
            AppLog.info(this.tag, e.getMessage());
            return null;
        }
    }
}
