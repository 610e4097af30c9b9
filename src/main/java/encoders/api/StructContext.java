package encoders.api;

import java.io.IOException;

/**
 * Receives the named fields of an object being encoded.
 */
public interface StructContext {
    StructContext add(FieldSpec field, Object value) throws IOException;

    StructContext addLong(FieldSpec field, long value) throws IOException;

    StructContext addInt(FieldSpec field, int value) throws IOException;

    StructContext addBoolean(FieldSpec field, boolean value) throws IOException;
}
