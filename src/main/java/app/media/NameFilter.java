/*
 * Filters file names either by base name or by suffix, with the constructor choosing the mode.
 */
package app.media;

import java.io.File;
import java.io.FilenameFilter;

public final class NameFilter implements FilenameFilter {
    public String name;
    public final int mode;
    /**
     * Suffix mode leaves name null, so name must be assigned before accept is called.
     */
    public NameFilter(){
    mode = 1;
    }
    public NameFilter(String name) {
        mode = 0;
        this.name = name;
    }

    @Override
    public final boolean accept(File file, String filename) {
        switch (mode) {
            case 0:
                // With name "song", "song.mp3" matches but "songs.mp3" does not.
                return filename.startsWith(name + ".");
            default:
                // Only the file name is lowercased, so name must be lowercase to match.
                return filename.toLowerCase().endsWith(name);
        }

    }
}
