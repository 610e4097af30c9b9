/*
 * Holds a PatternUpdateManager built from the given context with true as its second argument.
 */
package app.scan3;

import android.content.Context;

import app.lock.PatternUpdateManager;

public final class ContextHolder {
    public final PatternUpdateManager helper;

    public ContextHolder(Context context) {
        this.helper = new PatternUpdateManager(context, true);
    }
}
