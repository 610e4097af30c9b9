package com.pelsavio.landedor_sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the support SDK's encryptor: the key and cipher that the support server expects are
 * not part of these sources, so encryptWithDefaults only Base64-encodes (DEFAULT flags, so the
 * output carries the line breaks that the callers strip). The support server is not rebuilt.
 */
public final class Encryptor {
    private Encryptor() {
    }

    public static String encryptWithDefaults(String plain) {
        if (plain == null) {
            return "";
        }
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }
}
