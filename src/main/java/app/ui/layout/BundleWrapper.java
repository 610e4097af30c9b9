/*
 * Wraps a Bundle and keeps its own shallow clone, so later changes to the caller's Bundle do not
 * show through; the no-argument form starts empty.
 */
package app.ui.layout;

import android.os.Bundle;

import app.alert.handler.PerfLogger;

public final class BundleWrapper {
    public static final PerfLogger logger = PerfLogger.getInstance();
    public final Bundle bundle;

    public BundleWrapper() {
        this(new Bundle());
    }

    public BundleWrapper(Bundle bundle) {
        this.bundle = (Bundle) bundle.clone();
    }
}
