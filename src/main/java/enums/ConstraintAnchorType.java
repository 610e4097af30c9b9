package enums;

/**
 * Helpers for enum values that the code carries as ints: value n (1-based, 0 meaning null) stands
 * for the constant whose ordinal is n - 1.
 */
public final class ConstraintAnchorType {

    private ConstraintAnchorType() {
    }

    /** The ordinal of the int-coded constant; 0 is a null constant and throws. */
    public static int ordinal(int value) {
        if (value == 0) throw new NullPointerException("enum value is null");
        return value - 1;
    }

    public static int ordinalOf(int value) {
        return ordinal(value);
    }

    public static int toInt(int value) {
        return ordinal(value);
    }

    public static int toIndex(int value) {
        return ordinal(value);
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}
