package encoders.api;

import java.io.IOException;

/**
 * Writes the fields of one object into a StructContext; the caller writes the braces around them.
 */
public interface StructEncoder {
    void encode(Object obj, Object context) throws IOException;
}
