package com.pelsavio.tmmssuit.common.featurelocker;

/**
 * Checked exception with no message or cause; only its type carries meaning.
 */
public class FeatureUnsupportException extends Exception {
    /**
     * Constructs a new {@code Exception} that includes the current stack trace.
     */
    public FeatureUnsupportException() {
    }
}
