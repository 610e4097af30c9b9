package encoders.api;

import java.io.IOException;

/**
 * Writes one object as exactly one value into a ScalarContext.
 */
public interface ScalarEncoder {
    void encode(Object obj, Object context) throws IOException;
}
