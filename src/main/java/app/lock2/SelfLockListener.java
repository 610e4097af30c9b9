/*
 * Callback that is given the package name when a self-lock occurs.
 */
package app.lock2;

public interface SelfLockListener {
    void onSelfLock(String packageName);
}
