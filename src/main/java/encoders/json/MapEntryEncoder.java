/*
 * Struct encoder chosen by kind. Kind 1 writes a Map.Entry as two fields, key then value, into a
 * StructContext. Any other kind, including the 0 that EncoderRegistry uses as its fallback, throws
 * an EncodingException naming the object's class.
 */
package encoders.json;

import com.google.firebase.encoders.EncodingException;

import encoders.api.StructContext;
import encoders.api.StructEncoder;
import encoders.fields.MapEntryFields;

import java.io.IOException;
import java.util.Map;

public final class MapEntryEncoder implements StructEncoder {
    public final int kind;

    public MapEntryEncoder(int i) {
        this.kind = i;
    }

    public void encode(Object obj, Object obj2) throws IOException {
        switch(kind) {
            case 0:
                throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
            case 1:
                Map.Entry entry = (Map.Entry)obj;
                StructContext ectx = (StructContext)obj2;
                // Each part goes through StructContext.add, so keys and values are encoded by
                // their own types.
                ectx.add(MapEntryFields.keyField, entry.getKey());
                ectx.add(MapEntryFields.valueField, entry.getValue());
                break;
            default:
                throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
        }
    }
}
