/*
 * Immutable holder for one int value fixed at construction.
 */
package app.lock3;

public final class ServiceStateHolder {
    public final int value;

    public ServiceStateHolder(int info) {
        this.value = info;
    }

    private final void noop() {
    }
}
