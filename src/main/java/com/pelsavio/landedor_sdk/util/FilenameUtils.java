package com.pelsavio.landedor_sdk.util;

public final class FilenameUtils {
    private FilenameUtils() {
    }

    /** The text after the last dot of the file name, or "" when the name has none. */
    public static String getExtension(String path) {
        if (path == null) {
            return null;
        }
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1) : "";
    }
}
