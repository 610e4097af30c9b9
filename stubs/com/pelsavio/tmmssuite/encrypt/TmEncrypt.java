// Stand-in for the vendor's string-encryption library, which cannot be had. The app's hidden strings
// stay hidden: nothing here decodes or encodes them, so both calls refuse and the callers take their
// error paths (SecurityHelper.readEncryptedAsset, for one, catches this and returns an empty string).
package com.pelsavio.tmmssuite.encrypt;

public final class TmEncrypt {

    private TmEncrypt() {
    }

    public static String decryptStr(String str) {
        throw new UnsupportedOperationException("TmEncrypt is not available: hidden strings are not decoded");
    }

    public static String encryptStr(String str, int length) {
        throw new UnsupportedOperationException("TmEncrypt is not available");
    }
}
