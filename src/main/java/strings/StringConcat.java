package strings;

/** Joins its parts as text, a null part as "null". */
public final class StringConcat {

    private StringConcat() {
    }

    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String concat2(String head, String tail) {
        return head + tail;
    }
}
