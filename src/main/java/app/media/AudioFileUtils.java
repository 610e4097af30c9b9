/*
 * Static one-line wrappers over platform calls: releasing audio focus held through an
 * AudioFocusRequest, and setting a file's last-modified time through java.nio.
 */
package app.media;

import android.media.AudioFocusRequest;
import android.media.AudioManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

public abstract class AudioFileUtils {
    public static void abandonAudioFocus(AudioManager manager, AudioFocusRequest req){
        manager.abandonAudioFocusRequest(req);
    }
    /**
     * Any IOException from Files.setLastModifiedTime goes to the caller.
     */
    public static void setFileModifiedTime(Path path, FileTime time) throws IOException {
        Files.setLastModifiedTime(path, time);
    }
}
