package app.state;

/**
 * The constants of an enum that the code carries as ints: constant n (1-based) stands for the one
 * whose ordinal is n - 1, so an index read from an intent maps to values(count)[index].
 */
public final class StateTypes {

    private StateTypes() {
    }

    /** The int codes 1 to count, in ordinal order. */
    public static int[] values(int count) {
        int[] codes = new int[count];
        for (int i = 0; i < count; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }
}
