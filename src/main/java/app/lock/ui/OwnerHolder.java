/*
 * Keeps a fixed reference to the AppLockViewModel it is given.
 */
package app.lock.ui;

public final class OwnerHolder {
    public final AppLockViewModel host;

    public OwnerHolder(AppLockViewModel h) {
        host = h;
    }
}
