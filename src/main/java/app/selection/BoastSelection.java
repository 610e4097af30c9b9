package app.selection;

import java.util.ArrayList;

/** The apps picked for a memory boost, shared between the optimizer screens. */
public final class BoastSelection {
    public static final ArrayList apps = new ArrayList();

    private BoastSelection() {
    }
}
