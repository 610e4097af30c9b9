package strings;

/** Appends a last part to a builder and returns the whole text. */
public final class BuilderUtils {

    private BuilderUtils() {
    }

    public static String appendAndBuild(StringBuilder builder, Object tail) {
        return builder.append(tail).toString();
    }
}
