package encoders.fields;

import encoders.api.FieldSpec;

/**
 * The two fields a Map.Entry is written with.
 */
public final class MapEntryFields {
    public static final FieldSpec keyField = new FieldSpec("key");
    public static final FieldSpec valueField = new FieldSpec("value");

    private MapEntryFields() {
    }
}
