/*
 * Immutable holder of one int status set at construction.
 */
package app.billing2;

public final class StatusHolder {
    public final int status;

    public StatusHolder(int status) {
        this.status = status;
    }
}
