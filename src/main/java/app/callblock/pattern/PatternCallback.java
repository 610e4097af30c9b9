package app.callblock.pattern;

/**
 * Receives a status code. AppCallbackAdapter kind 18 implements it for the SafetyNet recovery
 * check: 1 and 2 return to the normal flow, 0 keeps the blocking screen.
 */
public interface PatternCallback {
    void onStatusReceived(int status);
}
