package strings;

/** StringBuilder starters for text built in several steps. */
public final class StringBuilders {

    private StringBuilders() {
    }

    public static StringBuilder builderOf(String head) {
        return new StringBuilder(head);
    }

    public static StringBuilder newBuilder(String head, String tail) {
        return new StringBuilder(head).append(tail);
    }
}
