package encoders.api;

/**
 * Names one field of an encoded object; the name is the JSON key.
 */
public final class FieldSpec {
    public final String name;

    public FieldSpec(String name) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FieldSpec && name.equals(((FieldSpec) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "FieldSpec{name=" + name + "}";
    }
}
