package app.selection;

import java.util.ArrayList;

/** The apps picked for freezing, shared between the optimizer screens. */
public final class FreezeSelection {
    public static final ArrayList apps = new ArrayList();

    private FreezeSelection() {
    }
}
