package app.callblock.pattern;

/**
 * Receives the recover status of a blocked account check (0 not recovered, 1 and 2 recovered).
 */
public interface StatusCallback {
    void onRecoverStatus(int status);
}
