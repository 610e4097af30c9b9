/*
 * Decides whether a file is a video from its extension alone, through the platform MIME table.
 */
package com.pelsavio.landedor_sdk.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public final class MediaFileUtil {
    private MediaFileUtil() {
    }

    /** Whether the file's extension maps to a video MIME type. */
    public static boolean isVideoFileType(String path) {
        String ext = FilenameUtils.getExtension(path);
        if (ext == null || ext.isEmpty()) {
            return false;
        }
        // Lowercased first, so "CLIP.MP4" looks up "mp4" and yields "video/mp4".
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        return mime != null && mime.startsWith("video/");
    }
}
