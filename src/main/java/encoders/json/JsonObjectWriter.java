/*
 * Writes values as JSON through android.util.JsonWriter. The same object serves as the field
 * context for struct encoders and the value context for scalar encoders. encodeValue picks a form
 * by runtime type: null, numbers, arrays, collections, String-keyed maps, exact-class struct
 * encoders wrapped in braces, exact-class scalar encoders, enum names, and finally the fallback
 * encoder. encodeField writes a name, applies the null policy, then recurses through encodeValue,
 * so nested values follow the same rules.
 */
package encoders.json;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.EncodingException;

import encoders.api.FieldSpec;
import encoders.api.ScalarContext;
import encoders.api.ScalarEncoder;
import encoders.api.StructContext;
import encoders.api.StructEncoder;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class JsonObjectWriter implements StructContext, ScalarContext {
    /**
     * Final and true, so checkOpen never throws in this class.
     */
    public final boolean open = true;
    public final JsonWriter writer;
    public final HashMap<Class<?>, StructEncoder> valueEncoders;
    public final HashMap<Class<?>, ScalarEncoder> fieldEncoders;
    public final MapEntryEncoder fallbackEncoder;
    /**
     * When true, a null field is dropped completely, name included.
     */
    public final boolean ignoreNullValues;

    public JsonObjectWriter(Writer writer, HashMap<Class<?>, StructEncoder> map, HashMap<Class<?>, ScalarEncoder> map2, MapEntryEncoder fallback, boolean ignoreNulls) {
        this.writer = new JsonWriter(writer);
        this.valueEncoders = map;
        this.fieldEncoders = map2;
        this.fallbackEncoder = fallback;
        this.ignoreNullValues = ignoreNulls;
    }

    /**
     * Writes the field name, then the value. addInt and addBoolean follow the same pattern.
     */
    public StructContext addLong(FieldSpec field, long j) throws IOException {
        final String str = field.name;
        this.checkOpen();
        this.writer.name(str);
        this.checkOpen();
        this.writer.value(j);
        return this;
    }

    public StructContext add(FieldSpec field, Object o) throws IOException {
        return this.encodeField(o, field.name);
    }

    public StructContext addInt(FieldSpec field, int i) throws IOException {
        final String str = field.name;
        this.checkOpen();
        this.writer.name(str);
        this.checkOpen();
        // The int is widened to long, so the written number is unchanged.
        this.writer.value((long) i);
        return this;
    }

    public StructContext addBoolean(FieldSpec field, boolean flag) throws IOException {
        final String str = field.name;
        this.checkOpen();
        this.writer.name(str);
        this.checkOpen();
        this.writer.value(flag);
        return this;
    }

    public ScalarContext writeBoolean(boolean flag) throws IOException {
        this.checkOpen();
        this.writer.value(flag);
        return this;
    }

    public ScalarContext writeString(String str) throws IOException {
        this.checkOpen();
        this.writer.value(str);
        return this;
    }

    /**
     * Numbers are checked before arrays and collections, so a boxed Integer or Double is written
     * directly as a JSON number.
     */
    public JsonObjectWriter encodeValue(Object obj) throws IOException {
        if (obj == null) {
            this.writer.nullValue();
        } else if (obj instanceof Number) {
            this.writer.value((Number) obj);
        } else {
            // A byte[] becomes a single Base64 string instead of a JSON array. For example, bytes
            // 1, 2, 3 become "AQID".
            if (obj.getClass().isArray()) {
                if (!(obj instanceof byte[])) {
                    this.writer.beginArray();
                    int i;
                    int length;
                    if (obj instanceof int[]) {
                        int[] ints = (int[]) obj;
                        length = ints.length;

                        for (i = 0; i < length; ++i) {
                            this.writer.value((long) ints[i]);
                        }
                    } else if (obj instanceof long[]) {
                        long[] longs = (long[]) obj;
                        int longCount = longs.length;

                        for (i = 0; i < longCount; ++i) {
                            long value = longs[i];
                            this.checkOpen();
                            this.writer.value(value);
                        }
                    } else if (obj instanceof double[]) {
                        double[] doubles = (double[]) obj;
                        length = doubles.length;

                        for (i = 0; i < length; ++i) {
                            this.writer.value(doubles[i]);
                        }
                    } else if (obj instanceof boolean[]) {
                        boolean[] booleans = (boolean[]) obj;
                        length = booleans.length;

                        for (i = 0; i < length; ++i) {
                            this.writer.value(booleans[i]);
                        }
                    } else if (obj instanceof Number[]) {
                        Number[] numbers = (Number[]) obj;
                        length = numbers.length;

                        for (i = 0; i < length; ++i) {
                            this.encodeValue(numbers[i]);
                        }
                    } else {
                        Object[] objects = (Object[]) obj;
                        length = objects.length;

                        for (i = 0; i < length; ++i) {
                            Object element = objects[i];
                            this.encodeValue(element);
                        }
                    }

                    this.writer.endArray();
                } else {
                    final byte[] bytes = (byte[]) obj;
                    this.checkOpen();
                    // 2 is Base64.NO_WRAP
                    this.writer.value(Base64.encodeToString(bytes, 2));
                }
            } else if (obj instanceof Collection) {
                Collection collection = (Collection) obj;
                this.writer.beginArray();

                // Items are written in the collection's iteration order.
                for (Object item : collection) {
                    this.encodeValue(item);
                }

                this.writer.endArray();
            } else {
                Map map;
                // Entries are written in the map's iteration order. Values go through encodeField,
                // so ignoreNullValues also applies to map values. A non-String key stops encoding
                // with an EncodingException wrapping the ClassCastException.
                if (obj instanceof Map) {
                    map = (Map) obj;
                    this.writer.beginObject();
                    Iterator iterator = map.entrySet().iterator();

                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();

                        Object key;

                        key = entry.getKey();
                        try {
                            String name = (String) key;
                            this.encodeField(entry.getValue(), name);
                        } catch (ClassCastException e) {
                            ClassCastException cause = e;

                            throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), cause);
                        }
                    }

                    this.writer.endObject();
                } else {
                    // Lookup uses the exact runtime class, so a subclass of a registered type does
                    // not match its parent's encoder.
                    Class type = obj.getClass();
                    StructEncoder objectEncoder = (StructEncoder) this.valueEncoders.get(type);
                    // The struct encoder writes its fields into this same writer, between the
                    // braces opened and closed here.
                    if (objectEncoder != null) {
                        this.writer.beginObject();
                        objectEncoder.encode(obj, this);
                        this.writer.endObject();
                    } else {
                        ScalarEncoder valueEncoder = (ScalarEncoder) this.fieldEncoders.get(obj.getClass());
                        if (valueEncoder != null) {
                            valueEncoder.encode(obj, this);
                        } else if (obj instanceof Enum) {
                            this.writeString(((Enum) obj).name());
                        } else {
                            // The object is opened before the fallback runs. The registry's kind-0
                            // fallback throws an EncodingException naming the class.
                            this.writer.beginObject();
                            this.fallbackEncoder.encode(obj, this);
                            // reached only if the fallback encoder did not throw
                            throw null;
                        }
                    }
                }
            }
        }

        return this;
    }

    /**
     * With ignoreNullValues false, the name is always written and null gives JSON null. With it
     * true, a null value writes nothing. For example, field "a" = null gives "a":null or nothing
     * at all.
     */
    public JsonObjectWriter encodeField(Object obj, String str) throws IOException {
        if (!this.ignoreNullValues) {
            this.checkOpen();
            this.writer.name(str);
            if (obj == null) {
                this.writer.nullValue();
                return this;
            }
        } else if (obj == null) {
            return this;
        } else {
            this.checkOpen();
            this.writer.name(str);
        }

        this.encodeValue(obj);
        return this;
    }

    public void checkOpen() {
        if (!this.open) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }
}
