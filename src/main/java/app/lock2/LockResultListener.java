/*
 * Callback that receives the outcome of a lock change for one package.
 */
package app.lock2;

public interface LockResultListener {
    void onResult(String packageName, String label, boolean locked, boolean selfLock);
}
