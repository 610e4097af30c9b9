package collections;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Set helpers. */
public final class SetUtils {
    private SetUtils() {
    }

    /** An unmodifiable set of the given elements, in their order. */
    @SafeVarargs
    public static <T> Set<T> asSet(final T... elements) {
        final Set<T> set = new LinkedHashSet<>(elements.length);
        Collections.addAll(set, elements);
        return Collections.unmodifiableSet(set);
    }
}
