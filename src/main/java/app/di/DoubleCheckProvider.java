/*
 * Creates one value lazily from a factory and caches it, using double-checked locking on the
 * volatile instance field so concurrent get calls run the factory at most once. get treats the
 * UNINITIALIZED sentinel in instance as "not yet created". After the first successful creation,
 * get drops the factory reference and returns the cached value from then on.
 */
package app.di;

import app.perf.factory.PerformanceProvider;
import javax.inject.Provider;

public final class DoubleCheckProvider implements Provider {
    public static final Object UNINITIALIZED = new Object();
    public volatile PerformanceProvider factory;
    public volatile Object instance;

    @Override
    public final Object get() {
        Object result = this.instance;
        Object uninitialized = UNINITIALIZED;
        if (result == uninitialized) {
            synchronized (this) {
                result = this.instance;
                if (result == uninitialized) {
                    result = this.factory.get();
                    Object current = this.instance;
                    // A recursive get made during factory.get may already have stored a value, and
                    // accepting a different one would leave two instances.
                    if (current != uninitialized && current != result) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + current + " & " + result + ". This is likely due to a circular dependency.");
                    }
                    this.instance = result;
                    this.factory = null;
                }
            }
        }
        return result;
    }
}
