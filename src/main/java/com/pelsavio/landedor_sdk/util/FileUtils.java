package com.pelsavio.landedor_sdk.util;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** Size in bytes of the file at path, 0 when it does not exist. */
    public static long getFileSize(String path) {
        File file = new File(path);
        return file.isFile() ? file.length() : 0L;
    }
}
