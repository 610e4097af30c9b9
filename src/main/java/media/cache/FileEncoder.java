/*
 * Writes the given data to a file under the given Options and returns a boolean for success.
 */
package media.cache;

import java.io.File;

public interface FileEncoder {
    boolean encode(Object data, File file, Options options);
}
