/*
 * Reports a stream's write position and available byte count.
 */
package app.zip;

import java.io.IOException;

public interface PositionTracking {
    int getAvailable();

    long getPosition() throws IOException;
}
