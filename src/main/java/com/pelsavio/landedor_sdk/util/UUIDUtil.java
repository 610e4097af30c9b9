package com.pelsavio.landedor_sdk.util;

import java.util.UUID;

public final class UUIDUtil {
    private UUIDUtil() {
    }

    /** A new random UUID string, used as a user or file name for the support server. */
    public static String New() {
        return UUID.randomUUID().toString();
    }
}
