package encoders.api;

import java.io.IOException;

/**
 * Receives the single value of an object being encoded.
 */
public interface ScalarContext {
    ScalarContext writeString(String value) throws IOException;

    ScalarContext writeBoolean(boolean value) throws IOException;
}
