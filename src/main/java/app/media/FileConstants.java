/*
 * Constants set once when the class loads: the platform path separator, and the UTF-8 charset,
 * which charset also points to.
 */
package app.media;

import java.io.File;
import java.nio.charset.Charset;

public abstract class FileConstants {
    public static final String fileSeparator;
    public static final Charset utf8Charset;
    public static final Charset charset;

    static {
        fileSeparator = File.separator;
        utf8Charset = Charset.forName("UTF-8");
        charset = FileConstants.utf8Charset;
    }
}
