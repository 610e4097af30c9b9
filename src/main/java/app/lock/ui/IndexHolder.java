/*
 * Pairs a fixed index with a mutable count that starts at one.
 */
package app.lock.ui;

public final class IndexHolder {
    public final int index;
    public int refCount;

    public IndexHolder(int i) {
        this.index = i;
        this.refCount = 1;
    }
}
