/*
 * Keeps per-class encoders for JSON output: struct encoders write an object's fields, scalar
 * encoders write a single value. Every put removes the class from the other map, so a class is in
 * at most one of them. String, Boolean and Date start as scalars. Types with no entry go to
 * fallbackEncoder, the kind-0 MapEntryEncoder, which throws.
 */
package encoders.json;

import encoders.api.ScalarEncoder;
import encoders.api.StructEncoder;
import encoders.config.EncoderRegistrar;

import java.util.Date;
import java.util.HashMap;

public final class EncoderRegistry implements EncoderRegistrar {
    public static final MapEntryEncoder mapEncoder;
    public static final PrimitiveEncoder stringEncoder;
    public static final PrimitiveEncoder booleanEncoder;
    public static final DateEncoder dateEncoder;
    public final HashMap<Class<?>, StructEncoder> objectEncoders;
    public final HashMap<Class<?>, ScalarEncoder> primitiveEncoders;
    public final MapEntryEncoder fallbackEncoder;
    /**
     * Defaults to false, so null fields are written as JSON null rather than dropped.
     */
    public boolean ignoreNullValues;

    static {
        mapEncoder = new MapEntryEncoder(0);
        stringEncoder = new PrimitiveEncoder(0);
        booleanEncoder = new PrimitiveEncoder(1);
        dateEncoder = new DateEncoder();
    }

    public EncoderRegistry() {
        this.objectEncoders = new HashMap();
        this.primitiveEncoders = new HashMap();
        this.fallbackEncoder = mapEncoder;
        this.ignoreNullValues = false;
        this.primitiveEncoders.put(String.class, stringEncoder);
        this.objectEncoders.remove(String.class);
        this.primitiveEncoders.put(Boolean.class, booleanEncoder);
        this.objectEncoders.remove(Boolean.class);
        this.primitiveEncoders.put(Date.class, dateEncoder);
        this.objectEncoders.remove(Date.class);
    }

    /**
     * Replaces any scalar mapping for clazz with this struct encoder and returns this for
     * chaining.
     */
    public final EncoderRegistrar register(Class clazz, StructEncoder encoder) {
        this.objectEncoders.put(clazz, encoder);
        this.primitiveEncoders.remove(clazz);
        return this;
    }
}
