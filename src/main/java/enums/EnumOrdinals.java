package enums;

/**
 * Position of a time-unit code (1 minute, 2 hour, 3 day, 4 month) in that order, counted from 0;
 * -1 for any other code.
 */
public final class EnumOrdinals {

    private EnumOrdinals() {
    }

    public static int ordinal(int unit) {
        return unit >= 1 && unit <= 4 ? unit - 1 : -1;
    }
}
