package com.pelsavio.vpn.utils;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stores a product's on/off status in the VPN database as a digest bound to the package and this
 * app, so a status copied from another row or edited by hand reads as off.
 */
public final class DBUtils {
    private final String salt;

    public DBUtils(Context context) {
        this.salt = context.getPackageName();
    }

    public String getEncryptStatusString(String pkgName, boolean enabled) {
        return sha256(salt + "|" + pkgName + "|" + (enabled ? "1" : "0"));
    }

    public boolean getDecryptStatusString(String pkgName, String status) {
        return status != null && status.equals(getEncryptStatusString(pkgName, true));
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
