package com.pelsavio.appmanager.util;

/**
 * Holds a string together with a boolean flag.
 */
public final class NameFlagHolder {
    public final boolean enabled;
    public final String label;

    /**
     * Both fields are final, so a holder never changes after it is built.
     */
    public NameFlagHolder(String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }

}
