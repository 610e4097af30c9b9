/*
 * Holds a raw list supplied by the caller, kept by reference rather than copied.
 */
package app.onboarding;

import java.util.ArrayList;

public final class EnabledFeatureList {
    public final ArrayList items;

    public EnabledFeatureList(ArrayList items) {
        this.items = items;
    }

}
