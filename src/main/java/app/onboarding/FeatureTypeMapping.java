/*
 * Builds a lookup table indexed by EditionType position: index 0 holds 1, index 1 holds 2, and
 * index 2 keeps the default 0.
 */
package app.onboarding;

// Maps EditionType ordinals to switch case labels.
public abstract class FeatureTypeMapping {
    public static final int[] $SwitchMap$app$onboarding$EditionType;

    static {
        // The table is sized from values(), so a new constant adds an index that stays 0 unless
        // set.
        int[] mapping = new int[EditionType.values().length];
        try {
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[1] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$onboarding$EditionType = mapping;
    }
}
